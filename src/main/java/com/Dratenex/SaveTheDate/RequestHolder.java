package com.Dratenex.SaveTheDate;

import com.bumptech.glide.f.b_2;

/**
 * Get and set access for one b_2 request object.
 */
public interface RequestHolder {
	b_2 getRequest();
	void setRequest(b_2 request);
}
