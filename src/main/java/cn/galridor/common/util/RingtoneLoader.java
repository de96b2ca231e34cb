/*
 * Lists system ringtones of the given types through a RingtoneManager cursor, or returns the
 * default ringtone of one type.
 */
package cn.galridor.common.util;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统铃声；构造时只保存 Context，可在字段初始化时创建
 */
public class RingtoneLoader {

	private final Context context;

	public RingtoneLoader(Context context) {
		this.context = context;
	}

	/** typeMask 为 RingtoneManager.TYPE_* 的组合 */
	public List<Ringtone> getRingtoneList(int typeMask) {
		List<Ringtone> list = new ArrayList<Ringtone>();
		RingtoneManager manager = new RingtoneManager(context);
		manager.setType(typeMask);
		// With no cursor the result is an empty list rather than null.
		Cursor cursor = manager.getCursor();
		if (cursor == null) {
			return list;
		}
		int count = cursor.getCount();
		for (int i = 0; i < count; i++) {
			// Index i is the cursor position; entries that give no Ringtone are skipped, so the
			// list can be shorter than count.
			Ringtone ringtone = manager.getRingtone(i);
			if (ringtone != null) {
				list.add(ringtone);
			}
		}
		return list;
	}

	/** type 为 RingtoneManager.TYPE_* 之一，取该类的默认铃声 */
	public Ringtone getRingtone(int type) {
		// Resolves the default URI for the type, then loads the Ringtone for that URI.
		return RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(type));
	}
}
