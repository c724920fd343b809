/*
 * Declares one abstract set of hooks into OkHttp internals: lenient header parsing, TLS spec
 * application, connection pool lookup and release, route tracking and call exception wrapping.
 * Callers reach an implementation through the static instance field. A subclass must assign that
 * field before any hook is called, because it starts out null.
 */
package app.transport;

import java.io.IOException;
import java.net.Socket;

import javax.annotation.Nullable;
import javax.net.ssl.SSLSocket;

import okhttp3.Address;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.RouteDatabase;
import okhttp3.internal.connection.StreamAllocation;

public abstract class ConnectionBridge {
  /**
   * The field is public, mutable and not synchronized, so whichever code last assigns it supplies
   * every hook.
   */
  public static ConnectionBridge instance;

  public abstract void addLenient(Headers.Builder builder, String line);

  public abstract void addHeaderLenient(Headers.Builder builder, String name, String value);

  public abstract void applyConnectionSpec(
      ConnectionSpec connectionSpec, SSLSocket sslSocket, boolean isFallback);

  public abstract int responseCode(Response.Builder builder);

  public abstract boolean connectionBecameIdle(ConnectionPool pool, RealConnection connection);

  public abstract Socket pooledSocket(ConnectionPool pool, Address address, StreamAllocation streamAllocation);

  public abstract boolean isEquivalentExceptHost(Address a, Address b);

  public abstract RealConnection getConnection(
      ConnectionPool pool, Address address, StreamAllocation streamAllocation, Route route);

  public abstract void putConnection(ConnectionPool pool, RealConnection connection);

  public abstract RouteDatabase getRouteDatabase(ConnectionPool pool);

  /**
   * The annotations allow a null exception to be passed in and a null to be returned.
   */
  @Nullable public abstract IOException enhanceStreamException(
      Call call, @Nullable IOException e);

}
