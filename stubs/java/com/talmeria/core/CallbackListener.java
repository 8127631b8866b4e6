// Stand-in for the ad service's listener of an ad request.
package com.talmeria.core;

public interface CallbackListener {
}
