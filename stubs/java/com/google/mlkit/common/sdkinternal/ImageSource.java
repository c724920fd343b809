// Stand-in for the ML Kit internal interface its input images implement (ML Kit is not served
// here; the interface has no public name). A marker: it declares no members.
package com.google.mlkit.common.sdkinternal;

public interface ImageSource {
}
