/*
 * Shows and edits the baby's avatar on top of the shared baby info screen. A cropped photo is
 * written to the "Xuxukou" directory as head_portrait_<user id> and shown at once. onResume
 * reloads the picture each time the screen returns. clearAvatar deletes the stored files and falls
 * back to the skin or default image. onCreate sets the default resource and hands this screen to
 * the shared broadcast receiver, whose dialogs then open over it.
 */
package com.veltedor.diapersapp.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import cn.galridor.common.user.ui.BaseBabyInfoActivity;
import cn.galridor.common.util.FileUtils;
import cn.galridor.common.util.ImageUtils;

import com.veltedor.diapersapp.AppResources;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.skin.SkinManager;

import java.io.File;

public class BabyInfoActivity extends BaseBabyInfoActivity implements View.OnClickListener {

	@Override
	public void saveCroppedAvatar(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			FileUtils
					.saveBitmap(FileUtils
							.getDirPath(BabyInfoActivity.this, "Xuxukou") + "/head_portrait_" + user.getId(),
							photo);
			Drawable drawable = new BitmapDrawable(getResources(), photo);
			avatarView.setImageDrawable(drawable);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSkinColor(SkinManager.getInstance(this).getSkinColor());
		// Must be set before onResume and clearAvatar run, since both fall back to it.
		defaultAvatarRes = AppResources.drawable.baby;
		MainBroadcastReceiver.getInstance().setActivity(this);
	}
	
	/**
	 * Avatar fallback order. In galridor mode it is the stored "Galridor" file, then the default
	 * resource, and the skin avatar is never used. Otherwise it is the stored "Xuxukou" file, then
	 * the skin avatar, then the default resource.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		Drawable avatar;
		
		if (AppUtils.galridorMode)
		{
			avatar = ImageUtils.loadDrawable(BabyInfoActivity.this, "Galridor", "head_portrait_"
					+ user.getId());
			
			if (avatar != null)
			{
				 avatarView.setImageDrawable(avatar);
				 return;
			}
		}
		else
		{
			avatar = ImageUtils.loadDrawable(BabyInfoActivity.this, "Xuxukou", "head_portrait_"
					+ user.getId());
			
			Drawable defaultSkinHeader = SkinManager.getInstance(this).getSkinAvatar();
			
			if (avatar != null)
			{
				 avatarView.setImageDrawable(avatar);
				 return;
			}
			else
			{
				if (defaultSkinHeader != null)
				{
					avatarView.setImageDrawable(defaultSkinHeader);
					return;
				}
			}
		}
		
		 // Reached when the galridor file is missing, or when both the Xuxukou file and the skin
		 // avatar are missing.
		 avatarView
				.setImageResource(defaultAvatarRes);
	}
	
	@Override
	public void clearAvatar()
	{
		String sn = AppUtils.getStringValue(this, "SN");
		// Characters 3 to 5 name the file, so "ABCDEFG" gives "DEF"; an SN shorter than six
		// characters gives "".
		sn = sn.length() < 6 ? "" : sn.substring(3, 6);

		FileUtils.deleteFile(this, "Xuxukou", sn, "avatar");

		Drawable defaultSkinHeader = SkinManager.getInstance(this)
				.getSkinAvatar();

		if (defaultSkinHeader != null)
			avatarView.setImageDrawable(defaultSkinHeader);
		else avatarView.setImageDrawable(getResources().getDrawable(defaultAvatarRes));

		// Deleting the head_portrait file as well keeps onResume from reloading the old picture;
		// any failure is only printed.
		try {
			String newPath = FileUtils.getDirPath(BabyInfoActivity.this, "Xuxukou")
					+ "/head_portrait_" + user.getId();

			File file = new File(newPath);

			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
