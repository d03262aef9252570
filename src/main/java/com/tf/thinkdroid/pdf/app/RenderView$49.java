/*
 * Continues speech once a chunk is done. While speaking, a current page that has text is scrolled
 * a screenful and its next text is spoken. A page without text scrolls and restarts speech while
 * pageIndex is below the page count, and otherwise speech is cancelled. When not speaking, speech
 * restarts and the view moves to the page after pageIndex, again only while pages remain.
 */
package com.tf.thinkdroid.pdf.app;

final class RenderView$49 implements Runnable {

    RenderView$49(RenderView renderView) {
        view = renderView;
    }

    @Override
    public final void run() {
        if (view.state.speaking) {
            if (view.state.textProvider.getText(view.state.currentPage) != null) {
                view.scrollScreenful(true, false);
                String s = RenderView.getSpeechText(view, true);
                RenderView.speak(view, s);
            } else if (view.state.pageIndex < view.getNumPages()) {
                view.scrollScreenful(true, false);
                RenderView.startSpeech(view, 3);
            } else {
                view.cancelTTS();
            }
        } else if (view.state.pageIndex < view.getNumPages()) {
            RenderView.startSpeech(view, 3);
            view.gotoPage(1 + view.state.pageIndex, true);
        } else {
            view.cancelTTS();
        }
    }

    final RenderView view;
}
