package com.Dratenex.SaveTheDate;

import com.bumptech.glide.request.Request;

/**
 * Get and set access for one Glide request.
 */
public interface RequestHolder {
	Request getRequest();
	void setRequest(Request request);
}
