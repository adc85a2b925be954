/** Joins a two-player game: finds the host's service, connects, then reads the board it sends. */
final class LoaderThread extends Thread {

    private final FallbackCanvas view;
    private final int mode;
    private final FallbackCanvas container;

    LoaderThread(FallbackCanvas view, int mode, FallbackCanvas container) {
        this.view = view;
        this.mode = mode;
        this.container = container;
        // Starts the thread from the constructor; the fields are set first, so run sees them.
        start();
    }

    public final void run() {
        try {
            // The device search runs on this thread, with mode passed straight through.
            SocketConnection[] found = FallbackCanvas.getScanner(view).searchDevices(mode);
            FallbackCanvas.setConnections(container, found);
            // The container is shown even when the search found nothing.
            GameWorld.display.setCurrent(container);
            // An empty result or a null first entry ends the thread here, with the container still
            // showing.
            if (found.length == 0 || found[0] == null) {
                return;
            }
            FallbackCanvas.setStage(view, 3);
            view.repaint();
            new ReaderThread(view, 0);
        } catch (Exception e) {
            // Any failure is shown over the container.
            ErrorLogger.show(e.getMessage(), container);
            e.printStackTrace();
        }
    }
}
