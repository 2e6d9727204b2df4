/*
 * Generic serializable wrapper exposing public status, msg and data fields, with a toString that
 * prints all three.
 */
package com.seldarel.nabel.bean;

import java.io.Serializable;

public class BaseRespone<T> implements Serializable {

	public String status;
	public String msg;
	public T data;
	@Override
	public String toString() {
		return "BaseRespone{" +
				"status='" + status + '\'' +
				", msg='" + msg + '\'' +
				", data=" + data +
				'}';
	}
}
