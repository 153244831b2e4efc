// Stand-in for Audience Network's Ad (its ad servers are not here).
package com.facebook.ads;

public interface Ad {
}
