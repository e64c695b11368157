/*
 * Visits the gear merchant, the item merchant and the inn in a new game and checks gold, bag
 * contents and messages after each trade, including the refusals for low gold and a full bag.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ShopTest extends GameTestBase
{
	@Test
	public void gearShopBuysShowsAndSellsForAQuarter()
	{
		newGame();
		walk(-3, 6);
		walk(-1, 8);
		press(-5, -5);
		assertEquals(34, GameCanvas.state);
		press(-5);
		assertEquals(35, GameCanvas.state);
		assertEquals(12, canvas.buyItems.length);
		// The first gear costs 100, so 500 becomes 400 and the new entry {1,0,1,0,0} goes to bag
		// index 3.
		press(-5, -2, -5);
		assertEquals(28, GameCanvas.state);
		assertEquals("铁刀", ByteTables.menuItems[0]);
		press(-5, -1, -5);
		assertEquals(400, GameState.gold);
		assertEquals(4, ByteTables.countUsed(ByteTables.equipmentBag));
		assertArrayEquals(new byte[] {1, 0, 1, 0, 0}, ByteTables.equipmentBag[3]);
		assertEquals("买入一个铁刀", canvas.messageText);
		frames(12);

		// With 99 gold the 100 price is refused and neither gold nor bag changes.
		GameState.gold = 99;
		press(-5, -5);
		assertEquals("您的金钱不够！", canvas.messageText);
		assertEquals(99, GameState.gold);
		assertEquals(4, ByteTables.countUsed(ByteTables.equipmentBag));
		frames(12);
		// Indices 4 to 19 filled make all 20 entries used, so even 1000 gold buys nothing.
		for(int i = 4; i<20; i++)
			ByteTables.equipmentBag[i] = new byte[] {1, 2, 1, 0, 0};
		GameState.gold = 1000;
		press(-5, -5);
		assertEquals("装备栏已满", canvas.messageText);
		assertEquals(1000, GameState.gold);
		frames(12);

		press(-7);
		assertEquals(34, GameCanvas.state);
		// Selling (37) the bought sword at cursor 3 pays 100/4 = 25, giving 1025. The bag drops to
		// 19 entries and the cursor to 2.
		press(-2, -5, -2, -2, -2);
		assertEquals(37, GameCanvas.state);
		assertEquals(3, canvas.cursorIndex);
		press(-5, -5);
		assertEquals("a quarter of 100", 1025, GameState.gold);
		assertEquals(19, ByteTables.countUsed(ByteTables.equipmentBag));
		assertEquals(2, canvas.cursorIndex);
		frames(12);
		press(-7, -2, -2, -5);
		assertEquals(7, GameCanvas.state);
	}

	@Test
	public void itemShopBuysAndSellsANumberOfOneItem()
	{
		newGame();
		walk(-1, 8);
		press(-5, -5, -5);
		assertEquals(40, GameCanvas.state);
		press(-5);
		assertEquals(41, GameCanvas.state);
		// The quantity starts at 0, so the first confirm buys nothing.
		press(-5);
		assertEquals("zero buys nothing", 500, GameState.gold);
		assertEquals(5, ByteTables.countUsed(ByteTables.items));
		// Four increases and one decrease give 3 at 30 each: 500 - 90 = 410, as a new entry at
		// items[5] with count 3.
		press(-5, -4, -4, -4, -4, -3, -5);
		assertEquals(410, GameState.gold);
		assertArrayEquals(new byte[] {1, 0, 3}, ByteTables.items[5]);
		assertEquals("买入3个金创药", canvas.messageText);
		frames(12);
		GameState.gold = 60;
		// With 60 gold, five increases stop at 60/30 = 2.
		press(-5);
		for(int i = 0; i<5; i++)
			press(-4);
		assertEquals("the gold pays for two", 2, canvas.quantity);

		press(-7, -7, -2, -5);
		assertEquals(42, GameCanvas.state);
		// Selling (42) item 0 caps the quantity at its stack of 3. Selling 2 pays 30/4 = 7 each
		// with integer division, so gold goes from 60 to 74 and the stack to 1.
		press(-5, -4, -4, -4, -4);
		assertEquals("the stack holds three", 3, canvas.quantity);
		press(-3, -5);
		assertEquals(60+2*(30/4), GameState.gold);
		assertEquals(1, ByteTables.items[0][2]);
		frames(12);
		// A confirm at quantity 0 sells nothing. Selling the last one removes the stack, so kind 3
		// moves to index 0.
		press(-5, -5);
		assertEquals(42, GameCanvas.state);
		assertEquals(1, ByteTables.items[0][2]);
		press(-5, -4, -5);
		assertEquals("the empty stack is removed", 3, ByteTables.items[0][1]);
	}

	@Test
	public void theInnHealsForFiftyGoldAndRefusesWhenShort()
	{
		newGame();
		walk(-4, 6);
		walk(-1, 8);
		press(-5, -5);
		assertEquals(48, GameCanvas.state);
		press(-7);
		assertEquals(7, GameCanvas.state);
		member(0).hp = 1;
		member(2).sp = 0;
		// Three confirms pay 50 (500 to 450) and rest (49) until hp and sp are full. At 49 gold,
		// one short, the rest is refused and nothing changes.
		press(-5, -5, -5);
		assertEquals(49, GameCanvas.state);
		assertEquals(450, GameState.gold);
		waitFor(7, 30);
		assertEquals(member(0).maxHp, member(0).hp);
		assertEquals(member(2).maxSp, member(2).sp);

		GameState.gold = 49;
		member(0).hp = 1;
		press(-5, -5, -5);
		assertEquals(7, GameCanvas.state);
		assertEquals("您的钱不够", canvas.messageText);
		assertEquals(49, GameState.gold);
		assertEquals(1, member(0).hp);
	}
}
