// Stand-in for io.rong.imkit.emoticon.AndroidEmoji of the IM UI kit. The kit swaps emoji characters for
// its own pictures; here the platform draws emoji itself, so the text stays as it is.
package io.rong.imkit.emoticon;

public final class AndroidEmoji {
    private AndroidEmoji() {
    }

    public static String ensure(String input) {
        return input;
    }
}
