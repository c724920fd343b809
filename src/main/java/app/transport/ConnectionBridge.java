package app.transport;

import java.io.IOException;
import java.net.Socket;

import javax.annotation.Nullable;
import javax.net.ssl.SSLSocket;

import sf.a0_2;
import sf.a_2;
import sf.c0_2;
import sf.e_2;
import sf.i_2;
import sf.j_2;
import sf.q_2;

import vf.c_2;
import vf.d_2;
import vf.g_2;

/**
 * Abstract hook reached through the static instance field. The field stays null until it is
 * assigned, so it must be set before any caller uses these methods.
 */
public abstract class ConnectionBridge {
  public static ConnectionBridge instance;

  public abstract void addLenient(q_2.a_2 builder, String line);

  public abstract void addHeaderLenient(q_2.a_2 builder, String name, String value);

  public abstract void applyConnectionSpec(
      j_2 connectionSpec, SSLSocket sslSocket, boolean isFallback);

  public abstract int responseCode(a0_2.a_2 builder);

  public abstract boolean connectionBecameIdle(i_2 pool, c_2 connection);

  public abstract Socket pooledSocket(i_2 pool, a_2 address, g_2 streamAllocation);

  public abstract boolean isEquivalentExceptHost(a_2 a, a_2 b);

  public abstract c_2 getConnection(
      i_2 pool, a_2 address, g_2 streamAllocation, c0_2 route);

  public abstract void putConnection(i_2 pool, c_2 connection);

  public abstract d_2 getRouteDatabase(i_2 pool);

  /**
   * Both the argument and the result may be null.
   */
  @Nullable public abstract IOException enhanceStreamException(
      e_2 call, @Nullable IOException e);

}
