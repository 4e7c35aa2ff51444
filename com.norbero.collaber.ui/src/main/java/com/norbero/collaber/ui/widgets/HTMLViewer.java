/*
 * Wraps an SWT Browser that shows a viewer page taken from another bundle's viewer/ folder and
 * feeds it HTML by running the page's JavaScript functions appendHTML and setHtmlText. Scripts
 * issued before the page reports "oninit" are queued in pending and replayed in order by
 * changed(StatusTextEvent), which fires either from a status text or from the progress listener
 * once appendHTML exists in the page. replaceSmilies turns smiley codes into img tags that point
 * at gif files in the same folder. Navigation is screened in changing: the viewer's own pages and
 * javascript URLs load in place, while other links go to a protocol resolver or to an external
 * browser.
 */
package com.norbero.collaber.ui.widgets;

import com.norbero.collaber.ui.util.URLUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PartInitException;
import org.osgi.framework.Bundle;

public class HTMLViewer extends Composite implements StatusTextListener,
		LocationListener {

	/**
	 * Map each smiley code to an image URL, split by length group so replaceSmilies can replace
	 * longer codes first; keys are in HTML-escaped form such as &gt; and &lt;, so they match text
	 * that is already escaped.
	 */
	private HashMap<String, String> two_letter = new HashMap<String, String>();
	private HashMap<String, String> four_letter = new HashMap<String, String>();
	private HashMap<String, String> three_letter = new HashMap<String, String>();

	/**
	 * Values for the constructor's type argument; only BLANK loads the viewer page, and any other
	 * value leaves the browser empty and base null.
	 */
	public static final int BLANK = 0;
	public static final int CHAT = 1;
	/**
	 * Maps a protocol name, the part before "://", to its resolver; filled by addResolver and by
	 * every registry read in localResolvers.
	 */
	private HashMap<String, IResolver> map = new HashMap<String, IResolver>();

	/**
	 * File URL of the extracted viewer folder, to which the page name is appended.
	 */
	private String base;

	private Browser browser;

	/**
	 * Set on the first "oninit"; until then appendHTML and setHTML queue their scripts in pending
	 * instead of running them.
	 */
	private boolean initialized;

	private ArrayList<String> pending = new ArrayList<String>();

	/**
	 * The browser fills the composite because the grid layout has no margins. The listeners are
	 * added whatever the type, so link screening and the init check also apply to any page the
	 * browser loads later.
	 */
	public HTMLViewer(Composite parent, int style, int type) {
		super(parent, style);
		GridLayout lay3 = new GridLayout();
		lay3.marginWidth = 0;
		lay3.marginHeight = 0;

		this.setLayout(lay3);

		browser = new Browser(this, SWT.BORDER);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));

		String file = null;

		if (type == BLANK) {
			String bundleName = "de.spiritlink.richhtml4eclipse";

			Bundle bundle = Platform.getBundle(bundleName);

			file = "viewerTop.html";
			Path path = new Path("viewer/");
			URL find = FileLocator.find(bundle, path, null);

			URL url = null;
			try {
				url = FileLocator.toFileURL(find); // a page in the jar cannot be shown
			} catch (IOException e) {
				e.printStackTrace();
			}
			base = url.toString();

			browser.setUrl(base + file);
		}
		browser.addStatusTextListener(this);
		browser.addLocationListener(this);
		// WebKit turns no window.status into a status text: a loaded viewer page counts as "oninit"
		browser.addProgressListener(ProgressListener.completedAdapter(e -> {
			// Testing for appendHTML means only a completed load of a page that defines that
			// function counts as init, so other pages loaded in the same browser do not release
			// the queue.
			if ("function".equals(browser.evaluate("return typeof appendHTML;"))) { //$NON-NLS-1$ //$NON-NLS-2$
				StatusTextEvent init = new StatusTextEvent(browser);
				init.text = "oninit"; //$NON-NLS-1$
				changed(init);
			}
		}));

		initSmileys();
	}

	public Browser getBrowser() {
		return this.browser;
	}

	/**
	 * Resolves the same viewer folder as the constructor, whatever the type, and keys every code
	 * to a gif URL inside it.
	 */
	private void initSmileys() {
		String bundleName = "de.spiritlink.richhtml4eclipse";

		Bundle bundle = Platform.getBundle(bundleName);

		Path path = new Path("viewer/");
		URL find = FileLocator.find(bundle, path, null);

		URL url = null;
		try {
			url = FileLocator.toFileURL(find); // a page in the jar cannot be shown
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 4 letter smilies
		four_letter.put("(~~)", url + "43.gif");
		four_letter.put("**==", url + "42.gif");
		four_letter.put("*-:)", url + "45.gif");
		four_letter.put(":(|)", url + "38.gif");
		four_letter.put(":)&gt;-", url + "57.gif");
		four_letter.put(";;-)", url + "05.gif");
		four_letter.put("&lt;):)", url + "50.gif");
		four_letter.put("=:-)", url + "47.gif");
		four_letter.put("&gt;:D&lt;", url + "60.gif");
		four_letter.put("@};-", url + "40.gif");
		four_letter.put("[-o&lt;", url + "51.gif");
		four_letter.put("\\:D/", url + "59.gif");

		// 3 letter smilies
		three_letter.put("#-o", url + "34.gif");
		three_letter.put("$-)", url + "53.gif");
		three_letter.put("%%-", url + "41.gif");
		three_letter.put("(%)", url + "64.gif");
		three_letter.put("(:|", url + "31.gif");
		three_letter.put("/:)", url + "20.gif");
		three_letter.put("0:)", url + "21.gif");
		three_letter.put("3:o", url + "37.gif");
		three_letter.put("8-X", url + "46.gif");
		three_letter.put("8-|", url + "25.gif");
		three_letter.put("8-}", url + "30.gif");
		three_letter.put(":((", url + "17.gif");
		three_letter.put(":))", url + "18.gif");
		three_letter.put(":-$", url + "27.gif");
		three_letter.put(":-&amp;", url + "26.gif");
		three_letter.put(":-*", url + "10.gif");
		three_letter.put(":-/", url + "06.gif");
		three_letter.put(":-?", url + "33.gif");
		three_letter.put(":-B", url + "22.gif");
		three_letter.put(":-L", url + "49.gif");
		three_letter.put(":-S", url + "15.gif");
		three_letter.put(":-\"", url + "54.gif");
		three_letter.put(":@)", url + "36.gif");
		three_letter.put(":\"&gt;", url + "08.gif");
		three_letter.put(":^O", url + "55.gif");
		three_letter.put(":o)", url + "29.gif");
		three_letter.put("=D&gt;", url + "35.gif");
		three_letter.put("=P~", url + "32.gif");
		three_letter.put("&gt;-)", url + "48.gif");
		three_letter.put("&gt;:)", url + "16.gif");
		three_letter.put("@-)", url + "52.gif");
		three_letter.put("B-)", url + "14.gif");
		three_letter.put("I-)", url + "24.gif");
		three_letter.put("X-(", url + "12.gif");
		three_letter.put("[-(", url + "28.gif");
		three_letter.put("[-X", url + "58.gif");
		three_letter.put("b-(", url + "56.gif");
		three_letter.put("o-+", url + "61.gif");
		three_letter.put("o-&gt;", url + "63.gif");
		three_letter.put("o=&gt;", url + "62.gif");
		three_letter.put("~:&gt;", url + "39.gif");
		three_letter.put("~o)", url + "44.gif");

		// 2 letter smilies
		two_letter.put(":(", url + "02.gif");
		two_letter.put(":)", url + "01.gif");
		two_letter.put(":&gt;", url + "13.gif");
		two_letter.put(":D", url + "04.gif");
		two_letter.put(":O", url + "11.gif");
		two_letter.put(":P", url + "09.gif");
		two_letter.put(":X", url + "07.gif");
		two_letter.put(":|", url + "19.gif");
		two_letter.put(";)", url + "03.gif");
		two_letter.put("=;", url + "23.gif");
	}

	/**
	 * Replaces every occurrence of each code with an 18 by 18 img tag, running the four-letter
	 * group before the three- and two-letter ones so a longer code is not split by a shorter one
	 * it contains: with two-letter codes first, ":((" would become the image for ":(" followed by
	 * a stray "(". Within one group the HashMap order decides which code goes first.
	 */
	public String replaceSmilies(String html) {
		Set<String> keySet = four_letter.keySet();
		for (String key : keySet) {
			html = html.replace(key, "<img src=\"" + four_letter.get(key)
					+ "\" width=18 height=18 border=0 >");
		}

		keySet = three_letter.keySet();
		for (String key : keySet) {
			html = html.replace(key, "<img src=\"" + three_letter.get(key)
					+ "\" width=18 height=18 border=0 >");
		}

		keySet = two_letter.keySet();
		for (String key : keySet) {
			html = html.replace(key, "<img src=\"" + two_letter.get(key)
					+ "\" width=18 height=18 border=0 >");
		}
		return html;
	}

	/**
	 * Loads the contributed link resolvers and returns the one registered for
	 * the given protocol.
	 * 
	 * @param protocol
	 * @return the resolver object or <code>null</code> if there isn't one
	 */
	protected IResolver getResolverObject(String protocol) {
		// Every lookup re-reads the extension registry and creates fresh resolver instances, so a
		// contributed resolver replaces one added with addResolver under the same protocol.
		localResolvers();
		return map.get(protocol);
	}

	public void addResolver(String protocol, IResolver resolver) {
		this.map.put(protocol, resolver);
	}

	public void removeResolver(String protocol) {
		this.map.remove(protocol);
	}

	/**
	 * Each configuration element of the LinkResolver extension point supplies a protocol attribute
	 * and a class attribute; the class is instantiated and stored under that protocol, and an
	 * element whose class can't be created is printed and skipped.
	 */
	private void localResolvers() {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint ep = reg
				.getExtensionPoint("com.norbero.collaber.ui.LinkResolver");
		IExtension[] extensions = ep.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IExtension ext = extensions[i];
			IConfigurationElement[] ce = ext.getConfigurationElements();
			for (int j = 0; j < ce.length; j++) {
				IConfigurationElement configurationElement = ce[j];
				String protocol = configurationElement.getAttribute("protocol"); //$NON-NLS-1$
				try {
					IResolver res = (IResolver) configurationElement
							.createExecutableExtension("class"); //$NON-NLS-1$
					if (res != null) {
						map.put(protocol, res);
					}

				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * The HTML becomes a single-quoted JavaScript string literal, so line breaks turn into spaces
	 * and apostrophes into &rsquo; to keep the literal on one line and unbroken; for example, it's
	 * followed by a newline and ok yields appendHTML('it&rsquo;s ok');
	 */
	public void appendHTML(String html) {
		html = html.replace('\n', ' ');
		html = html.replace('\r', ' ');
		html = html.replace("'", "&rsquo;");
		String cmd = "appendHTML('" + html + "');";
		if (initialized) {
			browser.execute(cmd);
		} else {
			pending.add(cmd);
		}
	}


	/**
	 * Replaces the whole page content through setHtmlText. Apostrophes become the &#39; entity for
	 * the same string-literal reason as in appendHTML, and paragraphs are flattened to line
	 * breaks: <p>a</p><p>b</p> becomes a <br>b <br>.
	 */
	public synchronized void setHTML(String html) {
		html = html.replace('\n', ' ');
		html = html.replace('\r', ' ');
		html = html.replace('\'', '\'');
		html=html.replaceAll("'", "&#39;");
		html=html.replaceAll("<p>", "").replace("</p>", " <br>");
		String cmd = "javascript:setHtmlText('" + html + "');";
		if (initialized) {
			browser.execute(cmd);
		} else {
			pending.add(cmd);
		}
	}

	@Override
	public synchronized void changed(StatusTextEvent event) {
		if (event.text.equals("oninit")) {
			if(!initialized){
				for (String cmd : pending) {
					browser.execute(cmd);
				}
			}			
			initialized = true;
		}
	}
	
	public void changed(LocationEvent event) {
	}

	/** Where the viewer pages were taken out of the richhtml4eclipse jar (a browser shows no page inside a jar). */
	private static String pages() {
		try {
			return FileLocator.toFileURL(FileLocator.find(Platform.getBundle("de.spiritlink.richhtml4eclipse"), //$NON-NLS-1$
					new Path("viewer/"), null)).getPath(); //$NON-NLS-1$
		} catch (IOException e) {
			// On failure the bundle name is returned, which the first test in changing already
			// matches.
			return "de.spiritlink"; //$NON-NLS-1$
		}
	}

	@Override
	public void changing(LocationEvent event) {
		String loc = event.location;
		int colon = loc.indexOf("://");
		String protocol;
		// Locations inside the viewer bundle or its extracted folder load normally; they are
		// tested first so they never reach the link branches below.
		if (loc.contains("de.spiritlink") || loc.contains(pages())) {
			event.doit = true;
		} else if (colon > 0) {
			// links with a protocol go to a registered resolver or the external browser
			protocol = loc.substring(0, colon);
			IResolver resolver = getResolverObject(protocol);
			if (resolver != null) {
				resolver.resolve(event.location);
			} else {
				try {
					URLUtil.openURL(new URL(event.location));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (PartInitException e) {
					e.printStackTrace();
				}
			}
			event.doit = false;
		} else if (loc.startsWith("javascript")) {
			// javascript: URLs contain no "://", so they reach this branch and run in place.
			event.doit = true;
		} else {
			// Any other location stays out of the browser and is handed to URLUtil; one that can't
			// be parsed as a URL is only printed.
			event.doit = false;
			try {
				URLUtil.openURL(new URL(event.location));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
	}

}
