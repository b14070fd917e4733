// Replacement for the vimeoextractor library, which no registry serves: the listener it answers.
package vimeoextractor;

public interface OnVimeoExtractionListener {
    void onSuccess(VimeoVideo video);

    void onFailure(Throwable throwable);
}
