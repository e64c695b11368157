import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas {
    public static int fontHeight = font.getHeight();
    protected static final byte DEFAULT_STATE = 7;
    public static int frameCounter = 0;
    GameState game;
	static boolean busy = false;
	RecordStore recordStore;
	boolean dirty;

    /**
     * Draws up to offset characters ending just before position, 18 px apart, and returns the
     * advanced position for the caller to keep. Position wraps to 0 at length+offset. With length
     * 5, offset 3 and position 2, characters 0 and 1 are drawn at x+18 and x+36. speed must be
     * nonzero.
     */
    static int drawScrollingText(int x, int y, int offset, int speed, String text, int position) {
        int yOffset = 0;

		int length=text.length();		
		if (position >= length + offset) {
			position = 0;
		}
		
		char[] chars = new char[length];
		char[] message = text.toCharArray();

		for (int i = position - offset; i < position; i++) {			
			if( i >= 0 && i < length ) {
				char[] tmp = new char[1];
				tmp[0] = message[i];
				String t = new String(tmp);
				Painter.drawText((byte) 4, t, x + (i - position + offset) * 18, y + fontHeight / 2, 36, 16777215, 9550);
			}
		}
		
		// Advances one character every speed frames.
		if( frameCounter % speed== 0 ) {
			position++;
			if (position >= length + offset) {
				position = 0;
			}
		}		
        return position;
    }

	public void deleteSaveData() {
		// Fails when no store exists yet, and the error is only printed.
		try {
			RecordStore.deleteRecordStore("shuihu");
		}
		catch( Exception e ) { e.printStackTrace(); }
	}

	private void openStore() {
		try {
			recordStore = RecordStore.openRecordStore("shuihu", true);
		}
		catch( Exception e ) { e.printStackTrace(); }
	}

	public void saveGame() throws Exception {
		// This is written as the first field, so a loaded save always has dirty set.
		dirty = true;

		game.resetState();

		game.drawIcon( game.sprites[ game.partySlots[0]].posX, game.sprites[ game.partySlots[0]].posY, game.sprites[ game.partySlots[0]].icon );

		// the store is recreated so the save always sits in record 1
		deleteSaveData();
		openStore();

		ByteArrayOutputStream record = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream( record );

		output.writeBoolean(dirty);
		output.writeByte( game.difficulty );
		output.writeByte( game.mapId );
		// writeShort keeps 16 bits and readShort sign-extends, so values above 32767 reload
		// negative.
		output.writeShort( game.gold );
		output.writeShort( game.stage );
		output.writeShort( game.steps );
		output.writeInt( game.playTime );

		for (int i=0; i < game.stats.length; i++) {
			output.writeByte(game.stats[i]);
		}

		for (int i=0; i < game.partySlots.length; i++) { output.writeByte( game.partySlots[i] ); }

		for (int i=0; i < game.levels.length; i++) {
			for (int j=0; j < game.levels[i].length; j++) {
				output.writeShort( game.levels[i][j] );
			} 
		}

		for (int i=0; i < Config.configBytes.length; ++i ) {
			output.writeByte( Config.configBytes[i] );
		}

		for (int i=0; i < ByteTables.tableA.length; ++i ) {
			for (int j=0; j < ByteTables.tableA[i].length; ++j ) {
				output.writeByte( ByteTables.tableA[i][j] );
			}
		}

		for (int i=0; i < ByteTables.tableB.length; ++i ) {
			for (int j=0; j < ByteTables.tableB[i].length; ++j ) {
				output.writeByte( ByteTables.tableB[i][j] );
			}
		}

		for (int i=0; i < ByteTables.tableC.length; ++i ) {
			for (int j=0; j < ByteTables.tableC[i].length; ++j ) {
				output.writeByte( ByteTables.tableC[i][j] );
			}
		}

		for (int i=0; i < MapData.tiles.length; ++i ) {
			for (int j=0; j < MapData.tiles[i].length; ++j ) {
				output.writeByte( MapData.tiles[i][j][2] );
			}
		}

		for (int i=0; i < 3; i++) {
			for( int j=0; j < 4; j++) {
				for (int k=0; k < 5; k++) {
					output.writeByte( game.bagCounts[i][j][k] );
				}
			}
		}

		for (int i=0; i < 3; i++) {
			for (int j=0; j < 6; j++) {
				for (int k=0; k < 4; k++) {
					output.writeByte( game.equipGrid[i][j][k]);
				}
			}
		}

		byte[] bytebuffer = record.toByteArray();
		record.close();
		output.close();

		recordStore.addRecord(bytebuffer, 0, bytebuffer.length);
		recordStore.closeRecordStore();
	}

	public boolean loadGame() {
		openStore();
		try {
			// This throws when no save exists, and the catch then returns false. Fields read
			// before a failure keep their new values.
			ByteArrayInputStream record = new ByteArrayInputStream( recordStore.getRecord(1) );
			DataInputStream input = new DataInputStream( record );
			// Closing a ByteArrayInputStream has no effect, so the reads below still see the whole
			// record.
			record.close();
			input.close();

			// Every read below must match saveGame's write order and width. A field added, moved
			// or resized on one side shifts all later values.
			dirty = input.readBoolean();
			game.difficulty = input.readByte();
			game.mapId = input.readByte();
			game.gold = input.readShort();
			game.stage = input.readShort();
			game.steps = input.readShort();
			game.playTime = input.readInt();

			for (int i=0; i < game.stats.length; i++) {
				game.stats[i] = input.readByte();
			}

			for (int i=0; i < game.partySlots.length; i++) {
				game.partySlots[i] = input.readByte();
			}

			for (int i=0; i < game.levels.length; i++) {
				for (int j=0; j < game.levels[i].length; j++) {
					game.levels[i][j] = input.readShort();
				}
			}

			for (int i=0; i < Config.configBytes.length; ++i ) { Config.configBytes[i] = input.readByte(); }

			for (int i=0; i < ByteTables.tableA.length; ++i ) {
				for (int j=0; j < ByteTables.tableA[i].length; ++j ) {
					ByteTables.tableA[i][j] = input.readByte();
				}
			}

			for (int i=0; i < ByteTables.tableB.length; ++i ) {
				for (int j=0; j < ByteTables.tableB[i].length; ++j ) {
					ByteTables.tableB[i][j] = input.readByte();
				}
			}

			for (int i=0; i < ByteTables.tableC.length; ++i ) {
				for (int j=0; j < ByteTables.tableC[i].length; ++j ) {
					ByteTables.tableC[i][j] = input.readByte();
				}
			}

			for (int i=0; i < MapData.tiles.length; ++i ) {
				for (int j=0; j < MapData.tiles[i].length; ++j ) {
					// Only the low byte was saved, so values outside -128..127 come back changed.
					// For example, 300 reloads as 44.
					MapData.tiles[i][j][2] = (short) input.readByte();
				}
			}

			// Fresh arrays of the fixed save sizes: 3*4*5 = 60 bytes and 3*6*4 = 72 bytes.
			game.bagCounts = new byte[3][4][5];
			for (int i=0; i < 3; i++) {
				for( int j=0; j < 4; j++) {
					for( int k=0; k < 5; k++) {
						game.bagCounts[i][j][k] = input.readByte();
					}
				}
			}

			game.equipGrid = new byte[3][6][4];
			for (int i=0; i < 3; i++) {
				for (int j=0; j < 6; j++) {
					for (int k=0; k < 4; k++) {
						game.equipGrid[i][j][k] = input.readByte();
					}
				}
			}
			recordStore.closeRecordStore();
			return true;
		}
		catch( Exception e) {
			try {
				recordStore.closeRecordStore();
			}
			catch( RecordStoreException ioe_ ) {}
			e.printStackTrace();
			System.out.println("READ ERROR!");
			return false;
		}
	}

}
