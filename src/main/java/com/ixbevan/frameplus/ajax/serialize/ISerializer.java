package com.ixbevan.frameplus.ajax.serialize;

/**
 * 설명: Object 직렬화 
 */
public interface ISerializer  {
	public String serialize();
}
