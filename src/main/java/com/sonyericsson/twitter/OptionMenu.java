package com.sonyericsson.twitter;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Displays a options menu that pops up from the bottom of the screen
 */

public class OptionMenu {

    private Image[] skins = null;
    private int menuHeight;
    private int menuWidth;
    private int edgeWidth;
    private Image background;
    private Image highlight;
    private int commandHeight;
    private Vector commands;
    private int currentlySelected;
    private int hl_y_offset;
    private int leftSpacing;
    private int cmd_y_Offset;
    private int main_x_offset;

    private boolean opened = false;

    private Font m_font;

    /**
     * Font drawing properties
     */
    private static final int style = Font.STYLE_PLAIN;
    private static final int size = Font.SIZE_MEDIUM;
    private static final int face = Font.FACE_PROPORTIONAL;

    private class Command {

        public int commandId;
        public String commandLabel;
    }

    /**
     * @param desWidth the desired pixel width
     * @param ls The left offset for where to place command labels
     * @param path The path to the folder where the image skins reside
     * @param main_x_offset The left offset of the entire menu
     */
    public OptionMenu(int desWidth, int ls, String path, int main_x_offset) {

        this.main_x_offset = main_x_offset;

        m_font = Font.getFont(face, style, size);

        leftSpacing = ls;

        menuWidth = 0;
        edgeWidth = 0;
        currentlySelected = 0;
        commands = new Vector();
        boolean ok = false;
        skins = new Image[6];

        // Skins are loaded from files path0.png through path5.png. If any of them fails, the menu
        // keeps zero width and no background or highlight image, and later use of those images
        // fails.
        try {
            for (int i = 0; i < 6; i++) {
                skins[i] = Image.createImage(path + i + ".png");
            }
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ok) {
            int blockWidth;
            int nrOfBlocks = 0;

            // First calculate size of the total skin
            edgeWidth = skins[0].getWidth();
            blockWidth = skins[1].getWidth();
            menuHeight = skins[1].getHeight();

            // The width is rounded up to a whole number of blocks, so it can go past desWidth;
            // with a 30 pixel block and desWidth 100, it becomes 120.
            while (menuWidth < desWidth) {
                menuWidth += blockWidth;
                nrOfBlocks++;
            }

            // Create the off-screen images
            background = Image.createImage(menuWidth, menuHeight);
            // The highlight includes both edge pieces, so it is 2*edgeWidth wider than the
            // background.
            highlight = Image.createImage(menuWidth + 2 * edgeWidth, skins[4].getHeight());

            // Get the graphics contexts to draw into
            Graphics bgOfs = background.getGraphics();
            Graphics hlOfs = highlight.getGraphics();

            hlOfs.drawImage(skins[3], 0, 0, 0);
            // Draw blocks 
            for (int cnt = 0; cnt < nrOfBlocks; cnt++) {
                bgOfs.drawImage(skins[1], cnt * blockWidth, 0, 0);
                hlOfs.drawImage(skins[4], edgeWidth + cnt * blockWidth, 0, 0);
            }
            // Draw the right edge of the highlight
            hlOfs.drawImage(skins[5], menuWidth + edgeWidth, 0, 0);
        }
    }

    public boolean isOpen() {
        return opened;
    }

    public void addCommand(String cmdLabel, int cmdId) {
        Command cmd = new Command();
        cmd.commandId = cmdId;
        cmd.commandLabel = cmdLabel;
        commands.addElement(cmd);
        // The rows are spaced again after every addition, splitting the skin height evenly, so the
        // labels and highlight sit at the bottom of each slot.
        commandHeight = (menuHeight / commands.size());
        hl_y_offset = commandHeight - highlight.getHeight();
        cmd_y_Offset = commandHeight - m_font.getHeight();
    }

    public void selectNext() {
        currentlySelected++;
        if (currentlySelected >= commands.size()) {
            currentlySelected = 0;
        }
    }

    public int getWidth() {
        return menuWidth;
    }

    public int getHighlightCommand() {
        // This throws if no commands have been added, since the index is then 0 on an empty
        // vector.
        return ((Command) commands.elementAt(currentlySelected)).commandId;
    }

    public void selectPrevious() {
        currentlySelected--;
        if (currentlySelected < 0) {
            currentlySelected = commands.size() - 1;
        }
    }

    public void openUp() {
        opened = true;
        currentlySelected = 0;
    }

    public void close() {
        opened = false;
    }

    /**
     * @param g drawing target
     * @param x pixel
     * @param y_offset pixel
     */
    public void paint(Graphics g, int x, int y_offset) {
        // The menu grows upward from y_offset, so y_offset is its bottom edge.
        int y_top = y_offset - menuHeight;

        // The skin pieces and the labels are all shifted by x.
        g.drawImage(skins[0], main_x_offset + x, y_top, 0);
        g.drawImage(background, main_x_offset + x + edgeWidth, y_top, 0);
        g.drawImage(skins[2], main_x_offset + x + menuWidth + edgeWidth, y_top, 0);
        int nrOfCommands = commands.size();

        g.setFont(m_font);
        g.setColor(0, 0, 0);
        for (int cnt = 0; cnt < nrOfCommands; cnt++) {
            if (cnt != currentlySelected) {
                g.drawString(((Command) commands.elementAt(cnt)).commandLabel, main_x_offset + x + leftSpacing, y_top + cnt * commandHeight + cmd_y_Offset, 0);
            }
        }

        g.drawImage(highlight, main_x_offset + x, y_top + currentlySelected * commandHeight + hl_y_offset, 0);


        // The selected label is drawn last, in white, over the highlight.
        g.setColor(255, 255, 255);
        g.drawString(((Command) commands.elementAt(currentlySelected)).commandLabel, main_x_offset + x + leftSpacing, y_top + currentlySelected * commandHeight + cmd_y_Offset, 0);
    }
}
