// Stand-in for android-bubble-layout's com.daasuu.bl.ArrowDirection (com.daasuu:BubbleLayout,
// published only on JCenter, which no longer serves it): the side the bubble's arrow is on.
package com.daasuu.bl;

public enum ArrowDirection {
    LEFT,
    RIGHT,
    TOP,
    BOTTOM
}
