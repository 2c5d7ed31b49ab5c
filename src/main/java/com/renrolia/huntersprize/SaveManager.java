/*
 * Stores game progress and settings in MIDP record stores and loads localized strings from bundled
 * language resources. openStore runs one field list in either direction. Mode 1 reads the last
 * record of the named store into a buffer, and the serialize helpers pull values out of it. Mode 0
 * writes the same fields in the same order into a 512-byte buffer, then replaces the store with
 * one trimmed record. The mode, buffer and cursor are static and shared by every helper, so save
 * and load must visit fields in an identical order. At class load the script flags compare widths
 * or rendered pixels of test glyphs; loadLanguages and readStrings use them to drop languages and
 * to pick the font set and text direction.
 */
package com.renrolia.huntersprize;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.BitmapFont;

public final class SaveManager
{
	public static boolean rightToLeft;
	public static boolean japanese;
	
	/**
	 * A different width for two distinct Bengali characters counts as Bengali support; equal
	 * widths mark Bengali as unsupported.
	 */
	private static boolean bengaliFontOk = BitmapFont.getInstance().stringWidth( String.valueOf( '\u09F7' ) ) != BitmapFont.getInstance().stringWidth( String.valueOf( '\u0985' ) );
	/**
	 * Cyrillic counts as supported only when two distinct Cyrillic letters render to different
	 * pixels.
	 */
	private static boolean cyrillicFontOk = !glyphsMatch( "\u0460" , "\u0416" );
	private static boolean arabicFontOk = BitmapFont.getInstance().stringWidth( String.valueOf( '\u0627' ) ) != BitmapFont.getInstance().stringWidth( String.valueOf( '\u0628' ) );
	
	//Force to shape arabic letters
	private static boolean arabicNeedsShaping = glyphsMatch( "\u0627\u0644\u0645\u0633\u062D" , "\u0627\u0644\u0645\u0633" );
	
	/**
	 * Both a kanji pair and a katakana pair must render differently for Japanese to count as
	 * supported.
	 */
	private static boolean japaneseFontOk = !glyphsMatch( "\u52C9" , "\u5F37" ) && !glyphsMatch( "\u30CF" , "\u30D2" );
	
	private static RecordStore recordStore = null;
	
	private static String storeName;
	
	//1 = load, 0 = save
	private static int mode;

	/**
	 * In load mode this holds the last record read. In save mode it is a fixed 512-byte scratch
	 * area, so everything written must fit in it or indexing throws.
	 */
	private static byte[] buffer;
	private static byte[] savedBytes;
	
	/**
	 * Next byte index in buffer; every serialize helper advances it, and openStore resets it to 0.
	 */
	private static int cursor;

	private static int readInt( byte[] buffer , int idx )
	{
		// Big-endian decode, for example bytes 00 00 01 2C give 300.
		return ( ( ( buffer[ idx ] & 0xFF ) << 24 ) + ( ( buffer[ idx + 1 ] & 0xFF ) << 16 ) + ( ( buffer[ idx + 2 ] & 0xFF ) << 8 ) + ( buffer[ idx + 3 ] & 0xFF ) );
	}
	
	private static int writeInt( int value , byte[] buffer , int idx )
	{
		buffer[ idx++ ] = (byte)( value >>> 24 );
		buffer[ idx++ ] = (byte)( value >> 16 );
		buffer[ idx++ ] = (byte)( value >> 8 );
		buffer[ idx ] = (byte)value;
		
		// Returning the byte count lets callers write cursor += writeInt(...).
		return 4; //Size of a int32 in bytes
	}
	
	/**
	 * Handles both directions in one call, and callers assign the result back. On load, any stored
	 * byte other than 1 reads as false.
	 */
	private static boolean serializeBoolean( boolean value )
	{
		if ( mode == 1 )
		{
			value = buffer[ cursor++ ] == 1;
		}
		else
		{
			buffer[ cursor++ ] = (byte)( value ? 1 : 0 );
		}
		
		return value;
	}
	
	/**
	 * Same pattern as serializeBoolean: it writes value in save mode and returns the stored value
	 * in load mode.
	 */
	private static int serializeInt( int value )
	{
		if ( mode == 1 )
		{
			value = readInt( buffer , cursor );
			cursor += 4;
		}
		else
		{
			cursor += writeInt( value , buffer , cursor );
		}
		
		return value;
	}
	
	/**
	 * The length prefix is a single byte and is read back as a signed byte, so arrays must hold at
	 * most 127 entries to round-trip.
	 */
	private static int[] serializeIntArray( int[] array )
	{
		if ( mode == 1 )
		{
			array = new int[ buffer[ cursor++ ] ];
			
			for ( int idx = 0 ; idx < array.length ; ++idx )
			{
				array[ idx ] = readInt( buffer , cursor );
				cursor += 4;
			}
		}
		else
		{
			buffer[ cursor++ ] = (byte)array.length;

			for ( int idx = 0 ; idx < array.length ; ++idx )
			{
				cursor += writeInt( array[ idx ] , buffer , cursor );
			}
		}
		
		return array;
	}
	
	/**
	 * Layout is the row count, then each row length, then all values row by row. For example,
	 * {{1,2},{3}} writes 02 02 01 followed by three ints, 15 bytes in all.
	 */
	private static int[][] serializeIntArray2D( int[][] array )
	{
		if ( mode == 1 )
		{
			array = new int[ buffer[ cursor++ ] ][];
			
			for ( int idx = 0 ; idx < array.length ; ++idx )
			{
				array[ idx ] = new int[ buffer[ cursor++ ] ];
			}
			
			for ( int y = 0 ; y < array.length ; ++y )
			{
				for ( int x = 0 ; x < array[ y ].length ; ++x )
				{
					array[ y ][ x ] = readInt( buffer , cursor );
					cursor += 4;
				}
			}
		}
		else
		{
			buffer[ cursor++ ] = (byte)array.length;

			for ( int idx = 0 ; idx < array.length ; ++idx )
			{
				buffer[ cursor++ ] = (byte)array[ idx ].length;
			}

			for ( int y = 0 ; y < array.length ; ++y )
			{
				for ( int x = 0 ; x < array[ y ].length ; ++x )
				{
					cursor += writeInt( array[ y ][ x ] , buffer , cursor );
				}
			}
		}
		
		return array;
	}
	
	/**
	 * Opening with create set to true gives the delete call an existing store to remove. Any
	 * RecordStoreException still returns true; only other exceptions return false.
	 */
	private static boolean deleteStore( String storeName )
	{
		recordStore = null;
		
		try
		{
			if ( ( recordStore = RecordStore.openRecordStore( storeName , true ) ) != null )
			{
				recordStore.closeRecordStore();
				RecordStore.deleteRecordStore( storeName );
				
				recordStore = null;
			}
			return true;
		}
		catch ( RecordStoreException exception )
		{
			return true;
		}
		catch ( Exception exception )
		{
		}
		
		return false;
	}

	public static void openStore( String name , int m )
	{
		storeName = name;
		mode = m;
		cursor = 0;
		
		if ( mode == 1 )
		{
			buffer = null;
			recordStore = null;
			
			try
			{
				int numRecords;
			
				// Opening with create set to false throws when the store is absent, and the catch
				// then deletes it and leaves buffer null. A store with no records is deleted too.
				if ( ( numRecords = ( recordStore = RecordStore.openRecordStore( storeName , false ) ).getNumRecords() ) == 0 )
				{
					recordStore.closeRecordStore();
					deleteStore( storeName );
				}
				else
				{
					// Every record is fetched, but only the last one stays in buffer. Record IDs
					// start at 1, hence idx + 1.
					for ( int idx = 0 ; idx < numRecords ; ++idx )
					{
						buffer = recordStore.getRecord( idx + 1 );
					}
					
					recordStore.closeRecordStore();
				}
			}
			catch ( Exception exception )
			{
				deleteStore( storeName );
			}
		}
		else
		{
			buffer = new byte[ 512 ];
		}
		
		// When a load finds nothing, no field is touched, so the game values keep what they held.
		// Save mode always has a buffer.
		if ( buffer == null )
		{
			return;
		}

		// The store name picks the field list. Any other name serializes nothing, yet a save still
		// writes an empty record.
		if ( name.equals( "HTPLY" ) == true )
		{
			GameConfig.maxLevelReached = serializeInt( GameConfig.maxLevelReached );
			GameConfig.totalScore = serializeIntArray( GameConfig.totalScore );
			
			//Serialize booleans, one byte each
			boolean[] tips = GameConfig.tipShown;
			
			if ( mode == 1 )
			{
				// Same layout as the int arrays: one length byte, then one byte per flag.
				tips = new boolean[ buffer[ cursor++ ] ];
				
				for ( int idx = 0 ; idx < tips.length ; ++idx )
				{
					tips[ idx ] = buffer[ cursor++ ] == 1;
				}
			}
			else
			{
				buffer[ cursor++ ] = (byte)tips.length;
				
				for ( int idx = 0 ; idx < tips.length ; ++idx )
				{
					buffer[ cursor++ ] = (byte)( tips[ idx ] ? 1 : 0 );
				}
			}
			
			GameConfig.tipShown = tips;
			
			GameConfig.totalCatches = serializeIntArray( GameConfig.totalCatches );
			
			//Shorts are stored as two bytes, high byte first
			short[] stars = GameConfig.levelStars;
			
			if ( mode == 1 )
			{
				stars = new short[ buffer[ cursor++ ] ];
				
				for ( int idx = 0 ; idx < stars.length ; ++idx )
				{
					// For example, bytes 01 F4 give 500.
					stars[ idx ] = (short)( ( ( buffer[ cursor ] & 0xFF ) << 8 ) + ( buffer[ cursor + 1 ] & 0xFF ) );
					cursor += 2;
				}
			}
			else
			{
				buffer[ cursor++ ] = (byte)stars.length;
			
				for ( int idx = 0 ; idx < stars.length ; ++idx )
				{
					short value = stars[ idx ];
					
					buffer[ cursor++ ] = (byte)( value >> 8 );
					buffer[ cursor++ ] = (byte)value;
				}
			}
			
			GameConfig.levelStars = stars;
		}
		else if ( name.equals( "HTSYS" ) == true )
		{
			GameCanvas.vibrateEnabled = serializeBoolean( GameCanvas.vibrateEnabled );
			GameCanvas.languageIndex = serializeInt( GameCanvas.languageIndex );
		}
		else if ( name.equals( "HTACH" ) == true )
		{
			//Nothing stored for achievements
		}
		
		// Save path: trim to the written length, delete the old store, recreate it, and add
		// exactly one record.
		if ( mode == 0 )
		{
			//Copy trimmed content to separate array
			savedBytes = new byte[ cursor ];
			System.arraycopy( buffer , 0 , savedBytes , 0 , cursor );
			
			buffer = null;
			
			if ( deleteStore( storeName ) )
			{
				recordStore = null;
				
				try
				{
					recordStore = RecordStore.openRecordStore( storeName , true );
					
					// When the data exceeds the free space, the freshly created store stays empty.
					// The next load then finds zero records and deletes it.
					if ( cursor > recordStore.getSizeAvailable() )
					{
						recordStore.closeRecordStore();
						return;
					}
					
					recordStore.addRecord( savedBytes , 0 , cursor );
					recordStore.closeRecordStore();
				}
				catch ( Exception exception )
				{
					deleteStore( storeName );
				}
			}
		}
	}

	public static void loadLanguages()
	{
		// Room for 32 strings, so at most 10 languages of three strings each.
		final int MAX = 16 * 2;
		
		final String[] rawStrings = new String[ MAX ];
		
		readStrings( "/cf.lng" , 0 , rawStrings );

		//Count non-empty strings
		int numStrings = 0;
		
		// Only non-empty entries are counted, but grouping below takes slots from index 0 onward,
		// so the non-empty strings must sit contiguously at the front.
		for ( int idx = 0 ; idx < rawStrings.length ; ++idx )
		{
			if ( rawStrings[ idx ] != null && rawStrings[ idx ].equals( "" ) == false )
			{
				++numStrings;
			}
		}
		
		// Each language takes three consecutive strings: file, display name and caption. Leftover
		// strings are ignored.
		int numLanguages = numStrings / 3;
		
		final String[] files = new String[ numLanguages ];
		final String[] names = new String[ numLanguages ];
		final String[] captions = new String[ numLanguages ];
		
		for ( int idx = 0 ; idx < files.length ; ++idx )
		{
			files[ idx ] = "";
			names[ idx ] = "";
			captions[ idx ] = "";
		}
		
		for ( int idx = 0 ; idx < numLanguages * 3 ; idx += 3 )
		{
			files[ idx / 3 ] = rawStrings[ idx ];
			names[ idx / 3 ] = rawStrings[ idx + 1 ];
			captions[ idx / 3 ] = rawStrings[ idx + 2 ];
		}
	
		//Remove last line break
		captions[ captions.length - 1 ] = captions[ captions.length - 1 ].substring( 0 , captions[ captions.length - 1 ].length() - 1 );
		
		//Prune unsupported languages
		for ( int idx = 0 ; idx < files.length ; ++idx )
		{
			// This first pass only counts survivors so the GameCanvas arrays can be sized exactly.
			// The second loop must apply the same four tests, or entries overflow or stay null.
			if ( files[ idx ].startsWith( "ar" ) && !arabicFontOk )
			{
				--numLanguages;
			}
			else if ( files[ idx ].startsWith( "bn" ) && !bengaliFontOk )
			{
				--numLanguages;
			}
			else if ( files[ idx ].startsWith( "ru" ) && !cyrillicFontOk )
			{
				--numLanguages;
			}
			else if ( files[ idx ].startsWith( "ja" ) && !japaneseFontOk )
			{
				--numLanguages;
			}
		}
		
		GameCanvas.languageNames = new String[ numLanguages ];
		GameCanvas.langFiles = new String[ numLanguages ];
		GameCanvas.languageCaptions = new String[ numLanguages ];
		
		int numValidLanguages = 0;
		
		for ( int idx = 0 ; idx < files.length ; ++idx )
		{
			if ( files[ idx ].startsWith( "ar" ) && !arabicFontOk )
			{
				continue;
			}
			else if ( files[ idx ].startsWith( "bn" ) && !bengaliFontOk )
			{
				continue;
			}
			else if ( files[ idx ].startsWith( "ru" ) && !cyrillicFontOk )
			{
				continue;
			}
			else if ( files[ idx ].startsWith( "ja" ) && !japaneseFontOk )
			{
				continue;
			}
			
			GameCanvas.languageNames[ numValidLanguages ] = names[ idx ];
			// A leading slash turns the name into a resource path. readStrings later takes
			// characters 1 and 2 as the language code, for example "/ru.lng" gives "ru".
			GameCanvas.langFiles[ numValidLanguages ] = "/" + files[ idx ];
			GameCanvas.languageCaptions[ numValidLanguages++ ] = captions[ idx ];
		}
	}

	//Loads text from a language file.
	public static void readStrings( String file , int maxStrings , String[] strings )
	{
		// This stays 0 when reading fails before the count, and then the shaping loop does
		// nothing.
		short count = 0;
		
		System.gc();
		
		DataInputStream is = null;
		
		try
		{
			is = new DataInputStream( HUNT.ms_vInstance.getClass().getResourceAsStream( file ) );
			
			is.skip( 0 );
			
			//Skip the header, its size includes the size field itself
			is.skip( is.readInt() - 4 );
			
			//Read number of strings
			count = is.readShort();
			
			int[] lengths = new int[ count ];
			// A second short sizes one shared buffer. Each string is read into its start, so this
			// value must be at least the longest string length.
			final byte[] buffer = new byte[ is.readShort() ];
			
			//Read string lengths, a set high bit means a second length byte follows
			for ( int idx = 0 ; idx < count ; ++idx )
			{
				// readByte is signed, but the 0x80 test still detects the flag. For example, bytes
				// 0x85 0x02 give 5 | (2 << 7) = 261.
				lengths[ idx ] = is.readByte();
				
				if ( ( lengths[ idx ] & 0x80 ) != 0 )
				{
					lengths[ idx ] = ( lengths[ idx ] & 0x7F ) | ( is.readByte() << 7 ); 
				}
			}
			
			//Read strings
			for ( int idx = 0 ; idx < count ; ++idx )
			{
				for ( int idx2 = 0 ; idx2 < lengths[ idx ] ; ++idx2 )
				{
					buffer[ idx2 ] = is.readByte();
				}
			
				try
				{
					//Check for BOM
					if ( idx == 0 && buffer[ 0 ] == (byte)0xEF && buffer[ 1 ] == (byte)0xBB && buffer[ 2 ] == (byte)0xBF )
					{
						strings[ idx ] = new String( buffer , 3 , lengths[ idx ] - 3 , "UTF-8" );
					}
					else
					{
						strings[ idx ] = new String( buffer , 0 , lengths[ idx ] , "UTF-8" );
					}
				}
				catch ( Exception exception )
				{
					//Fall back to the platform encoding
					strings[ idx ] = new String( buffer , 0 , lengths[ idx ] );
				}
			}
			
			is.close();
		}
		catch ( Exception exception )
		{
			try
			{
				is.close();
			}
			catch ( Exception closeException )
			{
			}
		}
			
		// Shaping runs only when the font has Arabic glyphs and the probe found joined letters
		// unshaped. It applies only to the Arabic file or the language list file.
		if ( arabicFontOk && arabicNeedsShaping )
		{
			if ( file.startsWith( "/ar" ) || file.startsWith( "/cf" ) )
			{
				for ( int idx = 0 ; idx < count ; ++idx )
				{
					final String string = strings[ idx ];
					
					// The first character in the Arabic or Arabic Supplement block causes the
					// whole string to be shaped once.
					for ( int idx2 = 0 ; idx2 < string.length() ; ++idx2 )
					{
						if ( ( string.charAt( idx2 ) >= 0x0600 && string.charAt( idx2 ) <= 0x06FF ) || ( string.charAt( idx2 ) >= 0x0750 && string.charAt( idx2 ) <= 0x077F ) )
						{
							strings[ idx ] = ArabicShaper.shape( string );
							break;
						}
					}
				}
			}
		}
		
		// The code comes from the path, so loading /cf.lng sets it to "cf".
		HUNT.ms_zLanguage = file.substring( 1 , 3 );
		
		//Reinit text renderer
		TextRenderer.setFontSet( 1 );
		
		// Font set 1 is the default. Set 0 is chosen only for Arabic, Bengali, Russian or Japanese
		// when that script's check passed.
		if ( ( arabicFontOk && HUNT.ms_zLanguage.equals( "ar" ) ) || ( bengaliFontOk && HUNT.ms_zLanguage.equals( "bn" ) ) || ( cyrillicFontOk && HUNT.ms_zLanguage.equals( "ru" ) ) || ( japaneseFontOk && HUNT.ms_zLanguage.equals( "ja" ) ) )
		{
			TextRenderer.setFontSet( 0 );
		}
	
		// Right-to-left layout is enabled only for Arabic, and only when its glyphs are available.
		rightToLeft = arabicFontOk && HUNT.ms_zLanguage.equals( "ar" );
		japanese = japaneseFontOk && HUNT.ms_zLanguage.equals( "ja" );
		
		System.gc();
	}

	//Draws both strings and reports whether the rendered pixels are identical
	private static boolean glyphsMatch( String first , String second )
	{
		// Both strings are drawn at the top-left of square images whose side is the bitmap font
		// size; pixels outside that square are never compared.
		Image img1 = Image.createImage( BitmapFont.getInstance().getSize() , BitmapFont.getInstance().getSize() );
		Image img2 = Image.createImage( BitmapFont.getInstance().getSize() , BitmapFont.getInstance().getSize() );
		Graphics g = img1.getGraphics();
		
		g.drawString( first , 0 , 0 , 0 );

		g = img2.getGraphics();
		g.drawString( second , 0 , 0 , 0 );

		int[] pixels1 = new int[ img1.getWidth() * img1.getHeight() ];
		int[] pixels2 = new int[ img2.getWidth() * img2.getHeight() ];
		
		img1.getRGB( pixels1 , 0 , img1.getWidth() , 0 , 0 , img1.getWidth() , img1.getHeight() );
		img2.getRGB( pixels2 , 0 , img2.getWidth() , 0 , 0 , img2.getWidth() , img2.getHeight() );
		
		boolean ok = true;
		// The first differing pixel ends the scan. Identical images, including two blank ones,
		// count as a match.
		for ( int idx = 0 ; idx < pixels1.length ; ++idx )
		{
			if ( pixels1[ idx ] != pixels2[ idx ] )
			{
				ok = false;
				break;
			}
		}
		
		return ok;
	}

}
