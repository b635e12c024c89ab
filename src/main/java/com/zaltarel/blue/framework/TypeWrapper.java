/*
 * Pairs a value with an int tag; wrap takes them in swapped order.
 */
package com.zaltarel.blue.framework;

public class TypeWrapper<T> {
	public int type;
	public T data;

	public TypeWrapper(int type, T data) {
		this.type = type;
		this.data = data;
	}

	public static <T> TypeWrapper<T> wrap(T data, int type) {
		return new TypeWrapper<T>(type, data);
	}
}
