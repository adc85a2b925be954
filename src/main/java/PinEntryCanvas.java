/*
 * Full-screen keypad entry with two modes, chosen by the masked flag. Unmasked, it collects a free
 * string of up to 42 characters that starts with a plus sign, hands it to a DelayedTask on submit
 * and returns to the previous game screen. Masked, it collects exactly eight digits and checks
 * them against a code derived from the user id. An accepted code is stored and marks the game
 * registered, and success or failure is then shown until a soft key leads back.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class PinEntryCanvas extends GameCanvas {

    /**
     * Screen to return to; every exit path does nothing unless it is a GameScreen.
     */
    private Displayable previous;
    private String input = "";
    private boolean masked = false;
    /**
     * 0 while entering, 1 after an accepted code, 2 after a rejected one; only masked mode moves
     * it off 0.
     */
    private int stage = 0;
    
    public PinEntryCanvas(Displayable p, boolean m) {
        super(false);
        this.setFullScreenMode(true);
        GameWorld.display.setCurrent(this);
    	masked = m;
        stage = 0;
        System.gc();
        if (!masked) {
        	input = "+";
        } else {
        	input = "";
        }
    	previous = p;
    	repaint();
    }
    
    public final void paint(Graphics g) {
    	GameWorld.drawFrame(g, 7 * GameWorld.lineHeight + 3, this.getWidth(), this.getHeight(), true, false, true);
		
    	if (!masked) {
    		
    		// The confirm icon appears at four characters, the same length the right soft key
    		// needs to submit.
    		if (input.length() >= 4) {
	    		GameWorld.iconSprite.setFrame(2);
	    		GameWorld.iconSprite.setPosition(this.getWidth() - 21 - 1, this.getHeight() - 21 + 1);
	    		GameWorld.iconSprite.paint(g);
    		}
    		
    		GameWorld.iconSprite.setFrame(3);
    		GameWorld.iconSprite.setPosition(3, this.getHeight() - 21 + 1);
    		GameWorld.iconSprite.paint(g);
    		
	    	GameWorld.drawText(GameWorld.enterLabel,g, this.getWidth() - 15, this.getWidth() / 2, this.getHeight() / 2 + (20) - (4 * GameWorld.lineHeight) - 5, 1, true, true);
    		GameWorld.drawText(input,this.getWidth(),g,10,this.getHeight() / 2 + (20),true);
            
    	} else {
    		if (stage == 1) {
	    		GameWorld.iconSprite.setFrame(2);
	    		GameWorld.iconSprite.setPosition(this.getWidth() - 21 - 1, this.getHeight() - 21 + 1);
	    		GameWorld.iconSprite.paint(g);
	    		
    			GameWorld.drawText(GameWorld.successLabel,g,this.getWidth() - 15, this.getWidth() / 2,this.getHeight() / 2 + GameWorld.lineHeight - 5, 1, true, true);
			} else if (stage == 2) {
	    		GameWorld.iconSprite.setFrame(3);
	    		GameWorld.iconSprite.setPosition(3, this.getHeight() - 21 + 1);
	    		GameWorld.iconSprite.paint(g);
	    		
    			GameWorld.drawText(GameWorld.failLabel,g,this.getWidth() - 15, this.getWidth() / 2,this.getHeight() / 2 + GameWorld.lineHeight - 5, 1, true, true);
			} else {
				// In masked entry the confirm icon waits for all eight digits.
				if (input.length() == 8) {
		    		GameWorld.iconSprite.setFrame(2);
		    		GameWorld.iconSprite.setPosition(this.getWidth() - 21 - 1, this.getHeight() - 21 + 1);
		    		GameWorld.iconSprite.paint(g);
				}
				
	    		GameWorld.iconSprite.setFrame(3);
	    		GameWorld.iconSprite.setPosition(3, this.getHeight() - 21 + 1);
	    		GameWorld.iconSprite.paint(g);
            	
				// Show the code as two groups of four digits
				String s = input;
	    		// Example: "1234" becomes "1234  " and "1234567" becomes "1234  567".
	    		if (s.length() == 4) {
	    			s = s.substring(0,4) + "  ";
	    		} else if (s.length() > 4) {
	    			s = s.substring(0,4) + "  " + s.substring(4,s.length());
	    		}

            	GameWorld.drawText(GameWorld.pinLabel,g, this.getWidth() - 15, this.getWidth() / 2,this.getHeight() / 2 + (20) - (3 * GameWorld.lineHeight) - 5, 1, true, true);
	            
            	    // Two 40 by 14 boxes, one per group of four digits, are drawn with lighter top
            	    // and left edges and darker bottom and right edges.
            	    g.setColor(100,0,0);
            	    g.fillRect(this.getWidth() / 2 - 36 - 6, this.getHeight() / 2 + (20) - 4, 40, 14);
            	    g.fillRect(this.getWidth() / 2 + 6, this.getHeight() / 2 + (20) - 4, 40, 14);
                    g.setColor(130,30,30);
                    g.drawLine(this.getWidth() / 2 - 36 - 6, this.getHeight() / 2 + (20) - 4, this.getWidth() / 2 - 36 - 6 + 40, this.getHeight() / 2 + (20) - 4);
                    g.drawLine(this.getWidth() / 2 - 36 - 6, this.getHeight() / 2 + (20) - 4, this.getWidth() / 2 - 36 - 6, this.getHeight() / 2 + (20) - 4 + 14);
                    g.drawLine(this.getWidth() / 2 + 6, this.getHeight() / 2 + (20) - 4, this.getWidth() / 2 + 6 + 40, this.getHeight() / 2 + (20) - 4);
                    g.drawLine(this.getWidth() / 2 + 6, this.getHeight() / 2 + (20) - 4, this.getWidth() / 2 + 6, this.getHeight() / 2 + (20) - 4 + 14);
                    g.setColor(45,0,0);
                    g.drawLine(this.getWidth() / 2 - 36 - 6 + 40, this.getHeight() / 2 + (20) - 4 + 14, this.getWidth() / 2 - 36 - 6 + 40, this.getHeight() / 2 + (20) - 4);
                    g.drawLine(this.getWidth() / 2 - 36 - 6 + 40, this.getHeight() / 2 + (20) - 4 + 14, this.getWidth() / 2 - 36 - 6, this.getHeight() / 2 + (20) - 4 + 14);
                    g.drawLine(this.getWidth() / 2 + 6 + 40, this.getHeight() / 2 + (20) - 4 + 14, this.getWidth() / 2 + 6 + 40, this.getHeight() / 2 + (20) - 4);
                    g.drawLine(this.getWidth() / 2 + 6 + 40, this.getHeight() / 2 + (20) - 4 + 14, this.getWidth() / 2 + 6, this.getHeight() / 2 + (20) - 4 + 14);
            		
            	GameWorld.drawText(s,this.getWidth(),g,this.getWidth() / 2 - 38,this.getHeight() / 2 + 20,(input.length() < 8));
			}
    	}
    	
    }
    
    private void submitPin() {
    	if (!masked) {
    		// Unmasked input is only acted on when returning to a GameScreen; otherwise the key
    		// press leaves this screen up.
    		if (!(this.previous instanceof GameScreen)) return;
	    	if (input.length() > 2) {
	    		// Input of three or more characters is handed on, so a lone plus sign, or a plus
	    		// sign and one digit, is dropped; key -11 empties input first.
	    		new DelayedTask(6, 0L, input);
	    	}
	        GameScreen tg;
	        tg=null;
	        tg=(GameScreen)this.previous;
	        GameWorld.display.setCurrent(tg);
	        return;
    	} else {
    		if (stage == 0) {
    			//Verify pin
    			if (input.length() == 8) {
    				int n=-1;
    	    		// Masked input holds only digits, at most eight of them, so it parses and fits
    	    		// an int.
    	    		n=Integer.parseInt(input);
    				int contains = 0;
    				//Verification routine
    				if (GameWorld.userIdType == 3) {
    					int n1;
						long l1,l2;
			            String seed=String.valueOf(GameWorld.userId);
			            String pin=seed;
			            // Sums the first seven decimal digits of userId, which must have at least
			            // seven.
			            n1=Integer.parseInt(pin.substring(0,1)) + 
			            		Integer.parseInt(pin.substring(1,2)) + 
			            		Integer.parseInt(pin.substring(2,3)) +
			            		Integer.parseInt(pin.substring(3,4)) + 
			            		Integer.parseInt(pin.substring(4,5)) + 
			            		Integer.parseInt(pin.substring(5,6)) +
			            		Integer.parseInt(pin.substring(6,7));
			            l1 = n1 * 321 + 213;
			            // Only the low byte of the scaled sum is kept, so l1 is 0 to 255.
			            l1 &= 0x00ff;
			            l2 = GameWorld.userId;
			            l2 ^= 0x1c91bf;
			            // That byte is mixed into the three low bytes of the id. The id is then
			            // shifted left by 3, tripled and offset, and the first seven decimal
			            // digits of the result form the seed.
			            l2 ^= l1;
			            l2 ^= (l1 << 8);
			            l2 ^= (l1 << 16);
			            l2 <<= 3;
			            l2 = ((l2 * (3)) + 2129);
			            seed=String.valueOf(l2);
			            seed = seed.substring(0,7);
			            // Only four digits are checked: the seed's first four against input
			            // characters 1 to 4, so the first and last three input digits are not
			            // compared.
			            if (seed.substring(0,4).compareTo(input.substring(1,5)) == 0) {
			            	contains = 1;
			            } 
    				}
		            if (GameWorld.devMode && n == 87654321) {
		            	contains = 1;
		            }
		            if (contains == 1) {
		            	stage = 1;
			            // The accepted code is passed to saveInt with "temp" and 2, and the game
			            // is marked registered.
			            GameWorld.saveInt("temp",2,n);
		            	GameWorld.registered = true;
		            } else {
		            	stage = 2;
		            }
		            // The screen stays up to show the result; the next soft key reaches the branch
		            // below, which returns and calls goBack.
		            repaint();
		            return;
    			} else {
    				//Go back
    	    		if (!(this.previous instanceof GameScreen)) return;
        	        GameScreen tg;
        	        tg=null;
        	        tg=(GameScreen)this.previous;
        	        GameWorld.display.setCurrent(tg);
    			}
    		} else {
    			//Go back
    			if (!(this.previous instanceof GameScreen)) return;
    	        GameScreen tg;
    	        tg=null;
    	        tg=(GameScreen)this.previous;
    	        GameWorld.display.setCurrent(tg);
    	        tg.goBack();
    	        tg.repaint();
    		}
    	}
    }
    
    protected final void keyPressed(int k) {
    	// Once a result is shown, only the soft keys leave the screen
    	if(this.stage == 0 || (!this.masked))
    	{
	        // Key codes 48 to 57 are the keypad digits 0 to 9, and 42 is the star key.
	        switch(k) {
	            case 48:
	            	this.input=this.input + "0";
	                break;
	            case 49:
	            	this.input=this.input + "1";
	                break;
	            case 50:
	            	this.input=this.input + "2";
	                break;
	            case 51:
	            	this.input=this.input + "3";
	                break;
	            case 52:
	            	this.input=this.input + "4";
	                break;
	            case 53:
	            	this.input=this.input + "5";
	                break;
	            case 54:
	            	this.input=this.input + "6";
	                break;
	            case 55:
	            	this.input=this.input + "7";
	                break;
	            case 56:
	            	this.input=this.input + "8";
	                break;
	            case 57:
	            	this.input=this.input + "9";
	                break;
	            case 42:
	            	//Initial asterisk
	            	if (!masked) {
	            		// Star adds the plus sign only into an empty unmasked input; in masked
	            		// mode it adds nothing.
	            		if (this.input.length() == 0) {
	            			this.input=this.input + "+";
	            		}
	                }
	                break;
	            case -11:
	            	this.input = "";
	            	this.submitPin();
	            	return;
	            case -8:
	            	// Key -8 deletes the last character, the plus sign included.
	            	if(this.input.length()>0) this.input=this.input.substring(0, this.input.length() - 1);
	            	break;
	            default:
	            	if(k==GameWorld.leftSoftKey||k==GameWorld.leftSoftKeyAlt)
	                {
	                    // The left soft key deletes one character, and on empty input acts as back
	                    // through submitPin.
	                    if(this.input.length()>0) this.input=this.input.substring(0, this.input.length() - 1);
	                    else if (this.input.length() == 0) {
	    	            	this.submitPin();
	    	            	return;
	                    }
	                }
	                else if((k==GameWorld.rightSoftKey||k==GameWorld.rightSoftKeyAlt)&&(masked ? (this.input.length() == 8) : (this.input.length() >= 4)))
	                {
	            		this.submitPin();
	                }
	                break;
	        }
    	} else {
	            if(k==GameWorld.leftSoftKey||k==GameWorld.leftSoftKeyAlt||k==GameWorld.rightSoftKey||k==GameWorld.rightSoftKeyAlt)
                    {
                    	 this.submitPin();
                    }
	        }
        if(masked) {
            // Length caps: a digit beyond eight when masked, or a character beyond 42 when
            // unmasked, is removed right after being added.
            if(this.input.length()>8)this.input=this.input.substring(0, this.input.length() - 1);
        }
        else {
            if(this.input.length()>42)this.input=this.input.substring(0, this.input.length() - 1);
        }
        repaint();
    }
}
