final class GameStartThread extends Thread
{
    private final FallbackCanvas view;
    private FallbackCanvas container;
    public GameStartThread(FallbackCanvas view,FallbackCanvas container)
    {
        this.view=view;
        this.container=container;
        this.start();
    }
    public final void run()
    {
        try
        {
            // With no data in the first slot, only the display is switched and nothing is sent.
            FallbackCanvas.setGame(this.container,FallbackCanvas.getLoader(this.view).loadData());
    if(FallbackCanvas.getSlots(this.container)[0]==null)
    {
      Game.display.setCurrent(this.container);
      return;
    }
    FallbackCanvas.setStage(this.view,1);
    Game.display.setCurrent(this.container);
    view.repaint();
    Game.screen.loadGame(true,false,true,false,-1);
    // Message 1 carries the board size; it is flushed before the cells so the receiver can size
    // the board first.
    FallbackCanvas.write(this.view,1);
    FallbackCanvas.write(this.view,Game.boardWidth);
    FallbackCanvas.write(this.view,Game.boardHeight);
    FallbackCanvas.flush(this.view);
    // Message 2 is followed by three values per cell, column by column, width times height cells
    // in all.
    FallbackCanvas.write(this.view,2);
    // Send every board cell: terrain, unit and item layers
    for(int ix=0;ix<Game.boardWidth;ix++)
    {
      view.repaint();
      for(int iy=0;iy<Game.boardHeight;iy++)
      {
        FallbackCanvas.write(this.view,Game.terrainLayer.getCell(ix,iy));
        FallbackCanvas.write(this.view,Game.unitLayer.getCell(ix,iy));
        FallbackCanvas.write(this.view,Game.itemLayer.getCell(ix,iy));
      }
    }
    FallbackCanvas.flush(this.view);
    view.repaint();
            int easyTrapX;
            int easyTrapY;
            Trap easyCastle;

            // Message 4 sends the position of the trap found with true, and message 3 the one
            // found with false; a null result ends the start in the catch block.
            easyCastle = Game.findTrap(true,null);
                easyTrapX = easyCastle.posX;
                easyTrapY = easyCastle.posY;
                FallbackCanvas.write(this.view,4);
                FallbackCanvas.write(this.view,easyTrapX);
                FallbackCanvas.write(this.view,easyTrapY);
                FallbackCanvas.flush(this.view);
            Trap hardCastle;int hardTrapX;
                        int hardTrapY;

            hardCastle = Game.findTrap(false,null);
                hardTrapX = hardCastle.posX;
                hardTrapY = hardCastle.posY;
                FallbackCanvas.write(this.view,3);
                FallbackCanvas.write(this.view,hardTrapX);
                FallbackCanvas.write(this.view,hardTrapY);
                FallbackCanvas.flush(this.view);
                    // Message 5 sends 2, 0 and the player's direction.
                    FallbackCanvas.write(this.view,5);
                    FallbackCanvas.write(this.view,2);
                    FallbackCanvas.write(this.view,0);
                    FallbackCanvas.write(this.view,Game.screen.player.direction);
                    FallbackCanvas.flush(this.view);
      view.repaint();
            // The session handler is created only after the full board state has been sent.
            new SessionHandler(this.view,0);
            Game.screen.logInit();
            Game.screen.startThread();
        }
        catch(Exception e)
        {
      ErrorLogger.log(e.getMessage(),container);
            e.printStackTrace();
        }
    }
}
