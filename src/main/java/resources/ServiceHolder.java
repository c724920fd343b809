/*
 * Keeps the given MlKitContext alongside a ComponentLogger created for the "common" component;
 * both are fixed once the constructor runs.
 */
package resources;

import com.google.mlkit.common.sdkinternal.ComponentLogger;
import com.google.mlkit.common.sdkinternal.MlKitContext;

public final class ServiceHolder {

    private final MlKitContext source;
    private final ComponentLogger commonResource;

    public ServiceHolder(MlKitContext source) {
        commonResource = ComponentLogger.forComponent("common");
        this.source = source;
    }

}
