/*
 * Adds an avatar to the inherited profile form. Tapping the image opens a system image picker. The
 * picked image goes to a crop activity that asks for a 200 by 200 square, and the returned bitmap
 * is written to a per-user file and shown. onResume reloads that file each time the screen
 * returns, with defaultAvatarRes as fallback. Saving the profile also closes the screen.
 */
package cn.galridor.common.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.galridor.common.R;
import cn.galridor.common.util.FileUtils;
import cn.galridor.common.util.ImageUtils;

import java.io.File;

/**
 * 宝宝信息：头像（裁剪后保存为 Galridor 目录下的 head_portrait_<id>）、昵称、出生年月
 */
public class BaseBabyInfoActivity extends BaseUserInfoActivity {

	/**
	 * Request codes that let onActivityResult tell the picker result from the crop result.
	 */
	private static final int REQUEST_PICK = 1;
	private static final int REQUEST_CROP = 2;

	protected ImageView avatarView;
	/** 没有头像文件时显示 */
	protected int defaultAvatarRes = R.drawable.comm_default_avatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.comm_baby_info);
		// Shows the avatar row of the shared layout; avatar and remove-photo taps are routed to
		// onClick below.
		findViewById(R.id.avatar_row).setVisibility(View.VISIBLE);
		avatarView = (ImageView) findViewById(R.id.avatar_iv);
		avatarView.setOnClickListener(this);
		findViewById(R.id.remove_photo_tv).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The file name carries the user id, so each account keeps its own avatar. A null drawable
		// falls back to the default image.
		Drawable avatar = ImageUtils.loadDrawable(this, "Galridor", "head_portrait_" + user.getId());
		if (avatar != null) {
			avatarView.setImageDrawable(avatar);
		} else {
			avatarView.setImageResource(defaultAvatarRes);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.avatar_iv) {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
		} else if (v.getId() == R.id.remove_photo_tv) {
			clearAvatar();
		} else {
			// Other ids, such as the inherited save button, go to the parent's handler.
			super.onClick(v);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or crop, or a result without data, is ignored.
		if (resultCode != Activity.RESULT_OK || data == null) return;
		if (requestCode == REQUEST_PICK) {
			// Asks for a 1:1 crop scaled to 200 by 200. The result comes back as a bitmap in the
			// extras, not as a file, and saveCroppedAvatar reads it from there.
			Intent crop = new Intent("com.android.camera.action.CROP");
			crop.setDataAndType(data.getData(), "image/*");
			crop.putExtra("crop", "true");
			crop.putExtra("aspectX", 1);
			crop.putExtra("aspectY", 1);
			crop.putExtra("outputX", 200);
			crop.putExtra("outputY", 200);
			crop.putExtra("return-data", true);
			startActivityForResult(crop, REQUEST_CROP);
		} else if (requestCode == REQUEST_CROP) {
			saveCroppedAvatar(data);
		}
	}

	/** 保存裁剪结果（extra "data" 中的 Bitmap）并立即显示 */
	public void saveCroppedAvatar(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// Uses the same path pattern as onResume and clearAvatar. All three must stay in step,
			// or the avatar will not reload or delete.
			FileUtils.saveBitmap(FileUtils.getDirPath(this, "Galridor") + "/head_portrait_" + user.getId(), photo);
			avatarView.setImageDrawable(new BitmapDrawable(getResources(), photo));
		}
	}

	/** 删除头像文件，显示默认头像 */
	public void clearAvatar() {
		// The result of delete is ignored, so a missing file just leaves nothing to remove.
		new File(FileUtils.getDirPath(this, "Galridor") + "/head_portrait_" + user.getId()).delete();
		avatarView.setImageResource(defaultAvatarRes);
	}

	/** 换肤：标题栏颜色 */
	public void setSkinColor(int color) {
		findViewById(R.id.top_rl).setBackgroundColor(color);
	}

	/** 保存后回到上一页 */
	@Override
	public void onUserInfoSaved() {
		super.onUserInfoSaved();
		finish();
	}
}
