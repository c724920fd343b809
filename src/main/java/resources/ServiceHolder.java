package resources;

import h5.n0_2;
import h5.v0_2;

import t9.i_2;

public final class ServiceHolder {

    private final i_2 source;
    private final n0_2 commonResource;

    public ServiceHolder(i_2 source) {
        // The shared resource is looked up by the fixed name "common".
        commonResource = v0_2.b("common");
        this.source = source;
    }

}
