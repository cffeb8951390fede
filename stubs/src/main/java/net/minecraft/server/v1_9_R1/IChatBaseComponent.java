// Stand-in for the Minecraft server's chat component: it keeps the component's JSON.
package net.minecraft.server.v1_9_R1;

public interface IChatBaseComponent {
	String getJson();

	class ChatSerializer {
		public static IChatBaseComponent a(String json) {
			return () -> json;
		}
	}
}
