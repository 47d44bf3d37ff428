package com.dalbevio.watch.model;

/**
 * Grid cover dimensions. The defaults leave the background 16 px wider and 15 px taller than the
 * cover.
 */
public class GridConfig {
    public int backgroundResId  = 0; // background image
    public int coverDefResId  = 0;   // default image
    
    public int coverBackgroundWidth  = 107; //the background width 
    public int coverBackgroundHeight  = 143; //the background height 
    
    public int coverWidth = 91; //the cover image width
    public int coverHeight  = 128; //the cover image height
    
    public GridConfig() {
    }
    
    /**
     * Height comes before width in the cover parameters, the reverse of the background pair, so
     * check the argument order when calling.
     */
    public GridConfig(
            int backgroundResId,
            int coverDefResId,
            int coverBGWidth,
            int coverBGHeight,
            int coverHeight,
            int coverWidth) {
        this.backgroundResId = backgroundResId;
        this.coverBackgroundWidth = coverBGWidth;
        this.coverBackgroundHeight = coverBGHeight;
        
        this.coverDefResId = coverDefResId;
        this.coverHeight = coverHeight;
        this.coverWidth  = coverWidth;
    }
}
