package DalveVo;

import java.net.URL;

import javax.swing.ImageIcon;

//******************************************************************************
//* IconLoader - Loads icons from the class path.
//******************************************************************************

final class IconLoader {

	private IconLoader() {
	}

	/** The icon at the class path resource, or null when there is none. */
	static ImageIcon loadIcon( String resource) {
		// A resource name without a leading slash is resolved relative to this class's package.
		URL url = IconLoader.class.getResource( resource);
		// A missing resource gives null instead of an icon.
		return url == null ? null : new ImageIcon( url);
	}
}
