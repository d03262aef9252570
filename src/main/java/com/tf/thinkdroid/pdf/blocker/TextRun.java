package com.tf.thinkdroid.pdf.blocker;

/*****************************************************************************
 *
 * Class: TextRun
 *
 * Description: - Block representing text run in neighbouring cells
 *
 */
public final class TextRun {

    /* public fields*/
    public TextRun next = null;
    public TextRun prev = null;
    public CharBlock firstChar = null;
    public CharBlock lastChar = null;
    
    public int x;
    public int y;
    public int width;
    public int height;
    public int ascent;
    public int descent;
    
/***************************************************************************
         Function: TextRun
         Description: Constructor
         Parameters:  [in] xx, yy - Position
            [in] w, h - width and height
            [in] asc, des - ascent and descent
         Return:
         Side Effects:
     *****************************************************************************/
    public TextRun(int xx, int yy, int w, int h, int asc, int des) {
        // Only the geometry is stored, and all links start as null.
        x = xx;
        y = yy;
        width = w;
        height = h;
        ascent = asc;
        descent = des;
    }

}
