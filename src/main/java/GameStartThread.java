/**
 * Runs the host side of starting a two-player game on its own thread, which the constructor
 * begins. It blocks until the scanner returns connections, shows the container canvas and starts a
 * level locally. It then sends the board and starting positions through the view's write and flush
 * calls. Once that setup is sent, it starts a reader thread for connection 0 and the local game
 * loop, and any exception is shown on the container.
 */
final class GameStartThread extends Thread
{
    private final FallbackCanvas view;
    private FallbackCanvas container;
    public GameStartThread(FallbackCanvas view,FallbackCanvas container)
    {
        this.view=view;
        this.container=container;
        // The thread starts as the last constructor step, after both fields are set, so run sees
        // them.
        this.start();
    }
    public final void run()
    {
        try
        {
            // With no connection in the first slot, only the display is switched and nothing is sent.
            FallbackCanvas.setConnections(this.container,FallbackCanvas.getScanner(this.view).waitForConnections());
    if(FallbackCanvas.getConnections(this.container)[0]==null)
    {
      GameWorld.display.setCurrent(this.container);
      return;
    }
    FallbackCanvas.setStage(this.view,1);
    GameWorld.display.setCurrent(this.container);
    view.repaint();
    GameWorld.gameScreen.startLevel(true,false,true,false,-1);
    // Each message opens with a tag value; tag 1 carries the map width, then the height.
    FallbackCanvas.write(this.view,1);
    FallbackCanvas.write(this.view,GameWorld.mapWidth);
    FallbackCanvas.write(this.view,GameWorld.mapHeight);
    FallbackCanvas.flush(this.view);
    FallbackCanvas.write(this.view,2);
    // Send every board cell: terrain, unit and item layers
    for(int ix=0;ix<GameWorld.mapWidth;ix++)
    {
      view.repaint();
      for(int iy=0;iy<GameWorld.mapHeight;iy++)
      {
        // Cells go column by column, x outer and y inner, three values each, so the reader must
        // loop in the same order.
        FallbackCanvas.write(this.view,GameWorld.groundLayer.getCell(ix,iy));
        FallbackCanvas.write(this.view,GameWorld.wallLayer.getCell(ix,iy));
        FallbackCanvas.write(this.view,GameWorld.obstacleLayer.getCell(ix,iy));
      }
    }
    FallbackCanvas.flush(this.view);
    view.repaint();
            int friendlyTrapX;
            int friendlyTrapY;
            Trap friendlyTrap;

            friendlyTrap = GameWorld.findFreeTrap(true,null);
                friendlyTrapX = friendlyTrap.posX;
                friendlyTrapY = friendlyTrap.posY;
                // Tag 4 sends the player's free trap position and tag 3 below sends the enemy's,
                // each as x then y.
                FallbackCanvas.write(this.view,4);
                FallbackCanvas.write(this.view,friendlyTrapX);
                FallbackCanvas.write(this.view,friendlyTrapY);
                FallbackCanvas.flush(this.view);
            Trap enemyTrap;int enemyTrapX;
                        int enemyTrapY;

            enemyTrap = GameWorld.findFreeTrap(false,null);
                enemyTrapX = enemyTrap.posX;
                enemyTrapY = enemyTrap.posY;
                FallbackCanvas.write(this.view,3);
                FallbackCanvas.write(this.view,enemyTrapX);
                FallbackCanvas.write(this.view,enemyTrapY);
                FallbackCanvas.flush(this.view);
                    // Tag 5 is followed by 2, 0 and the player's facing direction.
                    FallbackCanvas.write(this.view,5);
                    FallbackCanvas.write(this.view,2);
                    FallbackCanvas.write(this.view,0);
                    FallbackCanvas.write(this.view,GameWorld.gameScreen.player.direction);
                    FallbackCanvas.flush(this.view);
      view.repaint();
            // Reading starts only after all setup data is flushed.
            new ReaderThread(this.view,0);
            GameWorld.gameScreen.initLevel();
            GameWorld.gameScreen.startLoop();
        }
        catch(Exception e)
        {
      ErrorLogger.show(e.getMessage(),container);
            e.printStackTrace();
        }
    }
}
