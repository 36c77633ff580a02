// Stand-in for the xUtils 2 ViewUtils used by this app: inject(Activity) and inject(holder, root) fill
// the holder's fields marked @ViewInject(id) with findViewById. A missing id or a view of another type
// leaves the field null.
package com.lidroid.xutils;

import java.lang.reflect.Field;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(Object holder, View root) {
		for (Field field : holder.getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null)
				continue;
			View view = root.findViewById(inject.value());
			if (!field.getType().isInstance(view)) {
				Log.w("ViewUtils", "no " + field.getType().getSimpleName() + " for field " + field.getName());
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(holder, view);
			} catch (IllegalAccessException e) {
				Log.w("ViewUtils", e);
			}
		}
	}
}
