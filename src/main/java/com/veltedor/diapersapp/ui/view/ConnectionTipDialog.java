/*
 * Dialog that shows the connection tip layout and closes when tip_ok is tapped.
 */
package com.veltedor.diapersapp.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.veltedor.diapersapp.R;

/**
 * 怎样戴好传感器、保持连接的说明，点“知道了”关闭
 */
public class ConnectionTipDialog extends Dialog {

	public ConnectionTipDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before findViewById, so tip_ok exists when the listener is attached.
		setContentView(R.layout.xuxu_connection_tip);
		findViewById(R.id.tip_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
