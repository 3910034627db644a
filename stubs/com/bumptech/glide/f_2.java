// Stand-in for Glide's GlideBuilder (obfuscated name f_2): only the decode format a module sets.
package com.bumptech.glide;

import com.bumptech.glide.load.DecodeFormat;

public class f_2 {
    /** Bitmap decode format. */
    public DecodeFormat g;
}
