// Stand-in for the Bukkit API's ChatColor: the colours and formats with their codes.
package org.bukkit;

public enum ChatColor {
	BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'),
	DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'),
	MAGIC('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

	public static final char COLOR_CHAR = '\u00A7';
	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public static ChatColor getByChar(String code) {
		for (ChatColor color : values())
			if (!code.isEmpty() && color.code == code.charAt(0))
				return color;
		return null;
	}

	/** Turns altColorChar followed by a known code (either case) into a colour code. */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		char[] chars = textToTranslate.toCharArray();
		for (int i = 0; i < chars.length - 1; i++) {
			String next = String.valueOf(chars[i + 1]).toLowerCase();
			if (chars[i] == altColorChar && getByChar(next) != null) {
				chars[i] = COLOR_CHAR;
				chars[i + 1] = next.charAt(0);
			}
		}
		return new String(chars);
	}

	@Override
	public String toString() {
		return new String(new char[] { COLOR_CHAR, code });
	}
}
