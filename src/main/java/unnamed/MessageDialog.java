/*
 * Shows a centered panel sprite with up to four pages of text, one at a time, fading the text in
 * while shown and out after closing. Callers show it, call updateFade and draw each frame, and
 * call advance to step through the pages that are set; advance reports true once the last page is
 * passed and the fade-out begins.
 */
package unnamed;

import com.talmezo.bubbles.BubblesCanvas;
import com.talmezo.bubbles.GameTextures;
import com.talmezo.bubbles.Sprite;
import javax.microedition.lcdui.Graphics;

public final class MessageDialog {
    private Sprite panel;
    /**
     * Fade level from 0 up to FADELEVEL; draw divides it by FADELEVEL to get the font alpha, so
     * 0.35 gives half alpha.
     */
    private float fade;
    private boolean show; 
    private String text;
    private String caption;
    private String subtitle;
    private String footnote;
    private int mode;
    /**
     * Page numbers run in display order, which advance relies on in its less-or-equal checks.
     */
    private final static int TEXT = 0;
    private final static int CAPTION = 1;
    private final static int SUBTITLE = 2;
    private final static int FOOTNOTE = 3;

    @SuppressWarnings("LeakingThisInConstructor")
    public MessageDialog() {
        // Reads the canvas singleton, so the canvas must exist before a dialog is built.
        this.panel = new Sprite(GameTextures.scrollTexture);
        this.panel.setPosition(BubblesCanvas.getInstance().getWidth()/2 - panel.getWidth()/2, BubblesCanvas.getInstance().getHeight()/2 - panel.getHeight()/2);
        this.show = false;
        this.fade = 0f;
    }

    /**
     * While shown, fade grows by the frame time and is capped at FADELEVEL, which keeps this first
     * branch taken and the result false. After hiding it shrinks each call, and true comes back
     * once it has dropped below zero.
     */
    public boolean updateFade() {
        if (this.fade <= FADELEVEL && show) {
            this.fade += BubblesCanvas.getInstance().getFrameTime();
            if (this.fade > FADELEVEL)
                this.fade = FADELEVEL;
            return false;
        }
        if (this.fade >= 0 && !show) {
            this.fade -= BubblesCanvas.getInstance().getFrameTime();
            return false;
        }
        if (show) {
            return true;
        }
        return true;
    }

    public void draw(Graphics g) {
        // Below this threshold nothing is drawn, not even the panel, so a faded-out dialog
        // disappears before fade reaches zero.
        if (panel == null || this.fade <= 0.02f) {
            return;
        }
        panel.draw(g);
        if (this.mode == MessageDialog.TEXT) {
            if (this.text == null) {
                return;
            }
            GameTextures.font.setAlpha(1f, 1f, 1f, this.fade / FADELEVEL);
            int lastLine = 0;
            // Lines are split at newlines; the first goes at 87% of the canvas height and each
            // later one 6.5% of the height less, e.g. for height 320 the y values are 278, then
            // 257.
            int y = (int)(BubblesCanvas.getInstance().getHeight() * 0.87f);
            int x = (int)(BubblesCanvas.getInstance().getWidth() * 0.17f);
            for (int c = 0; c < text.length(); c++) {
                if (text.charAt(c) != '\n') {
                    continue;
                }

                GameTextures.font.draw(g, text.substring(lastLine, c), x, y);
                y = (int)(y - BubblesCanvas.getInstance().getHeight() * 0.065f);
                lastLine = c + 1;
            }
            GameTextures.font.draw(g, text.substring(lastLine, text.length()), x, y);
            GameTextures.font.setAlpha(1f, 1f, 1f, 1f);
        }
        else if (this.mode == MessageDialog.CAPTION) {
            if (caption == null) {
                return;
            }
            GameTextures.font.setAlpha(1f, 1f, 1f, this.fade / FADELEVEL);
            int lastLine = 0;
            int y = (int)(BubblesCanvas.getInstance().getHeight() * 0.87f);
            int x = (int)(BubblesCanvas.getInstance().getWidth() * 0.17f);
            for (int c = 0; c < caption.length(); c++) {
                if (caption.charAt(c) != '\n') {
                    continue;
                }

                GameTextures.font.draw(g, caption.substring(lastLine, c), x, y);
                y = (int)(y - BubblesCanvas.getInstance().getHeight() * 0.065f);
                lastLine = c + 1;
            }
            GameTextures.font.draw(g, caption.substring(lastLine, caption.length()), x, y);
        }
        else if (this.mode == MessageDialog.SUBTITLE) {
            if (subtitle == null) {
                return;
            }
            GameTextures.font.setAlpha(1f, 1f, 1f, this.fade / FADELEVEL);
            int lastLine = 0;
            int y = (int)(BubblesCanvas.getInstance().getHeight() * 0.87f);
            int x = (int)(BubblesCanvas.getInstance().getWidth() * 0.17f);
            for (int c = 0; c < subtitle.length(); c++) {
                if (subtitle.charAt(c) != '\n') {
                    continue;
                }

                GameTextures.font.draw(g, subtitle.substring(lastLine, c), x, y);
                y = (int)(y - BubblesCanvas.getInstance().getHeight() * 0.065f);
                lastLine = c + 1;
            }
            GameTextures.font.draw(g, subtitle.substring(lastLine, subtitle.length()), x, y);
        } 
        else if (this.mode == MessageDialog.FOOTNOTE) {
            if (footnote == null) {
                return;
            }
            GameTextures.font.setAlpha(1f, 1f, 1f, this.fade / FADELEVEL);
            int lastLine = 0;
            int y = (int)(BubblesCanvas.getInstance().getHeight() * 0.87f);
            int x = (int)(BubblesCanvas.getInstance().getWidth() * 0.17f);
            for (int c = 0; c < footnote.length(); c++) {
                if (footnote.charAt(c) != '\n') {
                    continue;
                }

                GameTextures.font.draw(g, footnote.substring(lastLine, c), x, y);
                y = (int)(y - BubblesCanvas.getInstance().getHeight() * 0.065f);
                lastLine = c + 1;
            }
            GameTextures.font.draw(g, footnote.substring(lastLine, footnote.length()), x, y);
        }
    }

    public void setText(String data) {
        this.text = data;
    }

    public void setCaption(String data) {
        this.caption = data;
    }

    public void setSubtitle(String data) {
        this.subtitle = data;
    }

    public void setFootnote(String data) {
        this.footnote = data;
    }

    public String getText() {
        return text;
    }

    /**
     * Restarts from the first page with fade at zero and recenters the panel; a text page must be
     * set for anything but the panel to appear.
     */
    public void show(boolean intro) {
        this.show = true;
        this.mode = TEXT;
        this.fade = 0f;
        this.panel.setPosition(BubblesCanvas.getInstance().getWidth()/2 - panel.getWidth()/2, BubblesCanvas.getInstance().getHeight()/2 - panel.getHeight()/2);
    }

    /**
     * Moves to the next later page whose text is set, skipping null ones; e.g. with only text and
     * footnote set, the first call jumps to FOOTNOTE and the second closes the dialog.
     */
    public boolean advance() {
        if (this.caption != null && this.mode == MessageDialog.TEXT) {
            this.mode = MessageDialog.CAPTION;
            return false;
        }
        if (this.subtitle != null && this.mode <= MessageDialog.CAPTION) {
            this.mode = MessageDialog.SUBTITLE;
            return false;
        }
        if (this.footnote != null && this.mode <= MessageDialog.SUBTITLE) {
            this.mode = MessageDialog.FOOTNOTE;
            return false;
        }

        // Closing starts the fade-out from full strength, as hide does.
        this.show = false;
        this.fade = FADELEVEL;
        return true;
    }
    
    public void hide() {
        this.show = false;
        this.fade = FADELEVEL;
    }

    /**
     * Top of the fade range, reached after this much accumulated frame time.
     */
    private final static float FADELEVEL = 0.7f;
}
