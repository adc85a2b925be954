/** The engine's holder of the running game; the game uses nothing of it but its creation. */
final class GameHolder {

    /**
     * The engine argument is not kept; nothing is stored.
     */
    GameHolder(Engine engine) {
    }
}
