package unnamed;

/**
 * Constants shared by the screens.
 */
public interface GameConstants {
    /**
     * The main menu, in the order MenuScreen.setScreen handles them: new game, continue, sound,
     * records, help, about, exit. menuitem.png holds one 16-pixel row per entry.
     */
    String[] menuItems = {"新游戏", "继续游戏", "声音", "记录", "帮助", "关于", "退出"};
}
