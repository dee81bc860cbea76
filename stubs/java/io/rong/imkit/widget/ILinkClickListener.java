// Stand-in for io.rong.imkit.widget.ILinkClickListener of the IM UI kit: told of a tapped link.
package io.rong.imkit.widget;

public interface ILinkClickListener {
    /** True when the link was handled; otherwise the link's own action runs. */
    boolean onLinkClick(String link);
}
