// Stand-in for Amazon's ad targeting; there is nothing to target, so it carries no data.
package com.amazon.device.ads;

public class AdTargetingOptions {
}
