/*
 * Draws the top status bar over the game area: a one-pixel black line, the bar image, money, item
 * total over capacity, days left, a three-block cool meter and a busy clock. paintStatusBar calls
 * each part in that order, using fixed pixel positions on a 128-wide screen. The bar image is
 * loaded once, when the class initialises.
 */
package gui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game_engine.GameEngine;
import game_engine.PlayerState;
import utilities.ByteUtil;
import utilities.MathUtil;

public class StatusBar {
    
    private static final Image BAR_IMAGE =
            ByteUtil.loadImage("/statusbar.png");
    
    public static final void paintStatusBar(GameEngine engine, Graphics g) {
        // black line
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 1);

        // status bar
        g.drawImage(BAR_IMAGE,0,1, Graphics.LEFT|Graphics.TOP);
        
        // money
        paintMoney(engine, g);
        
        // items / capacity
        paintItems(engine, g);
        
        // days left
        paintDay(engine, g);
        
        // cool
        paintCool(engine, g);
        
        // clock
        paintClock(engine, g);
    }

    private static final void paintMoney(GameEngine engine, Graphics g) {
        int money = engine.getPlayer().getMoney();
        ByteUtil.drawNumber(money, 19, 2, g);
    }
    
    private static final void paintItems(GameEngine engine, Graphics g) {
        PlayerState player = engine.getPlayer();
        
        int total = player.getItemTotal();
        int capacity = player.getCapacity();
        
        ByteUtil.drawNumber(total, 76, 2, g);
        
        // Reserves 4 pixels per digit of the total. For total 12 that is 8 pixels, so the slash
        // runs from (87,2) to (84,6) and the capacity starts at x 89.
        int prevWidth = (total+"").length()*3
                        +(total+"").length()-1+1;
        int nextX = 76+prevWidth;

        g.setColor(0);
        g.drawLine(nextX+3,2, nextX,6);

        ByteUtil.drawNumber(capacity, nextX+5, 2,g);
    }
    
    private static final void paintDay(GameEngine engine, Graphics g) {
        int daysLeft = engine.getDaysLeft();

        // Negative days left are not drawn.
        if (daysLeft >= 0) {    
            ByteUtil.drawNumber(daysLeft, 119, 2, g);
        }
    }

    private static final void paintCool(GameEngine engine,
                                        Graphics g) {
        PlayerState player = engine.getPlayer();
        final int cool = player.getCool();
        
        // Zero or negative cool leaves the meter empty.
        if (cool <= 0) {
            return;
        }

        // Above coolGoal, all three blocks are filled red: paintBar turns a value of 3 into 3*35 =
        // 105 pixels starting at x 21.
        if (cool > PlayerState.coolGoal){
            paintBar(0xff0000, 0, MathUtil.toFixed(3), g);
            
        } else {
            // Lower tiers fill the earlier blocks fully and draw what is left of cool in the
            // current block. For example, tier 1 draws a full green block and a yellow block for
            // cool minus 1.
            int bar = player.getCoolTier();
            if (bar == 2) {
                paintBar(0xbb00, 0, MathUtil.toFixed(1), g);
                paintBar(0xffff00, 1, MathUtil.toFixed(1), g);
                paintBar(0xff0000, 2, cool-MathUtil.toFixed(2), g);
            } else  if (bar == 1) {
                paintBar(0xbb00, 0, MathUtil.toFixed(1), g);
                paintBar(0xffff00, 1, cool-MathUtil.toFixed(1), g);
            } else {
                paintBar(0xbb00, 0, cool, g);
            }            
        }
    }
    
    private static final void paintBar(int color,
                                       int block,
                                       int value,
                                       Graphics g) {
        // Blocks start at x 21, 56 and 91, each up to 35 pixels wide.
        int x = 21+block*35;
        
        // The width is at least 1, so any positive remainder stays visible.
        int width = Math.max(1, MathUtil.toInt(
                    MathUtil.mul(value,MathUtil.toFixed(35))));
        
        g.setColor(color);
        g.fillRect(x, 10, width, 5);
    }
    
    private static final void paintClock(GameEngine engine,
                                         Graphics g) {
        PlayerState player = engine.getPlayer();
        // The clock is drawn 17 pixels lower, just under the bar.
        g.translate(0,17);
        
        if (player.isBusy()) {
            ByteUtil.drawClock(g);
        }
        
        g.translate(0,-17);
    }
}
