// Stand-in for Amazon's ad type, which its listener callbacks name.
package com.amazon.device.ads;

public interface Ad {
}
