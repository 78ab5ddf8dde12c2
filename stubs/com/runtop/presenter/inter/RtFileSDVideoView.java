// Stand-in for the camera module's SDK interface com.runtop.presenter.inter.RtFileSDVideoView (empty).
package com.runtop.presenter.inter;

public interface RtFileSDVideoView {
}
