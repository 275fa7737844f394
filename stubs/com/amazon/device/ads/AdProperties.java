// Stand-in for the properties Amazon hands with a loaded ad; the stand-in ads have none.
package com.amazon.device.ads;

public class AdProperties {
}
