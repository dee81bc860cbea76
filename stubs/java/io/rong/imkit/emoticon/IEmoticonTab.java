// Stand-in for io.rong.imkit.emoticon.IEmoticonTab of the IM UI kit: an emoticon tab an extension module
// may offer. The app's module offers none, and nothing here calls into it.
package io.rong.imkit.emoticon;

public interface IEmoticonTab {
}
