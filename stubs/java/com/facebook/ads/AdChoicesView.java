// Stand-in for Audience Network's AdChoicesView (its ad servers are not here): the app only names the type.
package com.facebook.ads;

public class AdChoicesView {
}
