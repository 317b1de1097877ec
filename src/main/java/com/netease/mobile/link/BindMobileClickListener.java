/*
 * Click handler that starts mobile binding through the stored controller and then records the
 * "bind_mobile_kb" tracking event against the controller's activity.
 */
package com.netease.mobile.link;

import android.view.View;

public final class BindMobileClickListener extends ClickHandler {

	public final LinkController controller;
	
	public BindMobileClickListener(final LinkController controller) {
		this.controller = controller;
	}
	
	@Override
	public final void onClick(View view) {
		LinkController.bindMobile(controller);
		
		TrackManager.getInstance().track(controller.activity, "bind_mobile_kb"); // 埋点
	}
}
