/* Stand-in for the WeChat SDK's BaseReq; toString lists the public fields, for the log. */
package com.tencent.mm.sdk.modelbase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class BaseReq {

	public String transaction;

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(getClass().getSimpleName());
		for (Field field : getClass().getFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				try {
					text.append(' ').append(field.getName()).append('=').append(field.get(this));
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}
		}
		return text.toString();
	}
}
