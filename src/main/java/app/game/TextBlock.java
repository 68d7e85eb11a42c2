package app.game;

import javax.microedition.lcdui.Graphics;

/**
  * Paragraph element that can flow text alongside an icon. When the
  * icon fits beside the body text, the lines wrap around it; otherwise
  * it sits above the text block.
  */
public final class TextBlock extends TextItem {

    private TextBlock(int textId, int iconKind, int iconIndex) {
        super(textId, (byte) 0);
        this.iconKind = iconKind;
        this.iconIndex = iconIndex;
    }

    public TextBlock(int textId, int iconKind, int iconIndex, int minIconWidth) {
        this(textId, iconKind, iconIndex);
        this.minIconWidth = minIconWidth;
    }

    public final void updateLayout() {
        int lineHeight = GameUtil.fontHeight(style);
        int iconHeight = 0;
        boolean fitsInline = false;
        if (GameUtil.isIconKind(iconKind)) {
            int iconWidth = GameUtil.getItemWidth(iconKind, iconIndex);
            iconHeight = GameUtil.getItemHeight(iconKind, iconIndex);
            itemWidth = Math.max(iconWidth + 5, minIconWidth);
            fitsInline = (menu.width - iconWidth - 5 > 40);
            rowCount = fitsInline ? iconHeight / lineHeight + 1 : 0;
        } else {
            itemWidth = 0;
            rowCount = 0;
        }

        lines = GameUtil.wrapText(text, GameUtil.getFont(style), menu.width, rowCount, itemWidth);
        if (rowCount == 0) {
            height = (lines.length) * lineHeight + iconHeight;
            if (GameUtil.isIconKind(iconKind)) {
                height += 5;
            }
        } else {
            height = Math.max(lines.length * lineHeight, iconHeight);
        }
    }

    public final void paint(Graphics g) {
        int lineHeight = GameUtil.fontHeight(style);
        int iconHeight = 0;
        int maxLeftLine = rowCount;

        if (GameUtil.isIconKind(iconKind)) {
            iconHeight = GameUtil.getItemHeight(iconKind, iconIndex);
        }

        if (maxLeftLine != 0) {
            int x1 = Menu.clipX;
            int y1 = Menu.clipY;
            if (iconHeight < lines.length * lineHeight) {
                y1 += (maxLeftLine * lineHeight - iconHeight) / 2;
            } else {
                Menu.clipY += (iconHeight - lines.length * lineHeight) / 2;
            }

            GameUtil.drawFrame(g, x1, y1, iconKind, iconIndex, 20);
            int identifier = itemWidth;
            Menu.clipX += identifier;
            menu.paintLinesRange(g, lines, 0, maxLeftLine, 1, 4, effect, color1, color2);
            Menu.clipX -= identifier;
            Menu.clipY += maxLeftLine * lineHeight;
        } else {
            if (GameUtil.isIconKind(iconKind)) {
                GameUtil.drawFrame(g, Menu.clipX + Menu.clipWidth / 2, Menu.clipY, iconKind, iconIndex, 17);
                Menu.clipY += iconHeight + 5;
            }
        }

        menu.paintLinesRange(g, lines, maxLeftLine, lines.length, 1, 4, effect, color1, color2);

    }

    /**
      * Icon kind drawn next to the body text; nothing is drawn unless
      * GameUtil.isIconKind accepts it.
      */
    private int iconKind;

    /**
      * Specific icon index inside the {@link #iconKind} category.
      */
    private int iconIndex;

    /**
      * Number of leading lines that flow beside the icon, or zero
      * when the icon doesn't fit inline and sits above the text.
      */
    private int rowCount;

    /**
      * Pixel width reserved for the icon plus a gutter, including
      * the minimum-width clamp.
      */
    private int itemWidth;

    /**
      * Lower bound applied to {@link #itemWidth}.
      */
    private int minIconWidth;

}
