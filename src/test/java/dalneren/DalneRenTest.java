/*
 * Tests run DalneRen.main against a temporary home holding config and tmp folders, with a base
 * admin menu written in config and each plugin menu written to tmp before an ADD or REMOVE run.
 * The plugin entries that end up in config/AdministrationMenuPlugin.xml are then read back through
 * MenuNodesOp and compared as id@level strings, with " leave" added when the link is marked leave.
 * Each test starts from the same base menu that setUp writes, so the expected levels depend on its
 * positions.
 */
package dalneren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DalneRenTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	File home;
	File configPlugin;

	@Before
	public void setUp() throws Exception {
		home = folder.getRoot();
		new File(home, "config").mkdir();
		new File(home, "tmp").mkdir();
		// The file that ADD and REMOVE write into, compared byte for byte when a run must change
		// nothing.
		configPlugin = new File(home, "config/AdministrationMenuPlugin.xml");
		// The root group's highest position is 2 and the system group holds one node at position
		// 5, which the expected levels in the tests are measured against.
		write("config/AdministrationMenu.xml", node("users", "root", "<Position>1</Position>") + node("groups", "root", "<Position>2</Position>")
				+ node("logs", "system", "<Position>5</Position>"));
	}

	static String node(String id, String parent, String extra) {
		// Every node gets a "k." text key and category admin, so only id, parent and the extra
		// elements differ between nodes.
		return "<MenuNode><Id>" + id + "</Id><TextKey>k." + id + "</TextKey><Parent>" + parent + "</Parent><Category>admin</Category>" + extra + "</MenuNode>";
	}

	void write(String name, String nodes) throws Exception {
		Files.write(new File(home, name).toPath(), ("<AdminMenu>" + nodes + "</AdminMenu>").getBytes(StandardCharsets.UTF_8));
	}

	void run(String level, String action) {
		// The arguments are, in order: log level, home, language, config folder, tmp folder,
		// action, and the same key that installed() passes to MenuNodesOp.
		DalneRen.main(new String[] { level, home.getPath(), "en", "config", "tmp", action, "Test_INSERT" });
	}

	/* Writes plugin A (printers, printlog) to tmp and adds it */
	void addPluginA(String level) throws Exception {
		write("tmp/AdministrationMenuPlugin.xml", node("printers", "root", "<Link leave=\"true\">/p</Link><Position>1</Position>")
				+ node("printlog", "system", "<Link>/l</Link>"));
		run(level, "ADD");
	}

	/* Writes plugin B (sc\u00e4n, faxlog) to tmp and adds it */
	void addPluginB() throws Exception {
		write("tmp/AdministrationMenuPlugin.xml", node("sc\u00e4n", "root", "<Position>0</Position>") + node("faxlog", "system", "<Position>0</Position>"));
		run("INFO", "ADD");
	}

	List<String> installed() throws Exception {
		List<String> found = new ArrayList<String>();
		for (MenuNode n : new MenuNodesOp("Test_INSERT").getPluginMenuNodes(home.getPath() + "/config")) {
			found.add(n.getId() + "@" + n.getLevel() + (n.getLinkLeave() ? " leave" : ""));
		}
		return found;
	}

	@Test
	public void addPlacesEntriesAfterGroupMaximumOnce() throws Exception {
		addPluginA("INFO");
		// printers lands at 3, one past root's highest base position of 2, and keeps its leave
		// flag; printlog gets 100 rather than following system's 5.
		assertEquals(Arrays.asList("printers@3 leave", "printlog@100"), installed());
		addPluginA("INFO");
		// A second ADD of the same plugin adds no duplicates.
		assertEquals(Arrays.asList("printers@3 leave", "printlog@100"), installed());
		addPluginB();
		// Plugin B's own Position of 0 is not kept: its nodes follow A's, giving 4 after 3 and 101
		// after 100.
		assertEquals(Arrays.asList("printers@3 leave", "printlog@100", "sc\u00e4n@4", "faxlog@101"), installed());
	}

	@Test
	public void removeTakesOutOnlyThatPluginsEntries() throws Exception {
		addPluginA("INFO");
		addPluginB();
		// The REMOVE input spells PRINTERS in upper case and drops the Link elements, yet A's
		// entries are still removed while B's keep their levels.
		write("tmp/AdministrationMenuPlugin.xml", node("PRINTERS", "root", "") + node("printlog", "system", ""));
		run("INFO", "REMOVE");
		assertEquals(Arrays.asList("sc\u00e4n@4", "faxlog@101"), installed());
	}

	@Test
	public void otherActionChangesNoFile() throws Exception {
		addPluginA("INFO");
		byte[] before = Files.readAllBytes(configPlugin.toPath());
		run("INFO", "LIST");
		assertArrayEquals(before, Files.readAllBytes(configPlugin.toPath()));
	}

	@Test(timeout = 60000)
	public void debugShowsEachStepInADialog() throws Exception {
		final List<String> shown = new ArrayList<String>();
		Thread job = new Thread(new Runnable() {
			public void run() {
				try {
					addPluginA("DEBUG");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		job.start();
		// Polls every 50 ms until the job thread ends, pressing OK on each DEBUG dialog so the job
		// is not blocked; the test timeout stops it if a dialog is never answered.
		while (job.isAlive()) {
			/* Press OK on each dialog that shows, as a user would */
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					for (Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing()) {
							// Relies on the dialog's content pane holding the JOptionPane as its
							// first component.
							JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
							shown.add(((JDialog) w).getTitle() + ": " + pane.getMessage());
							pane.setValue(JOptionPane.OK_OPTION);
						}
					}
				}
			});
			Thread.sleep(50);
		}
		assertEquals(5, shown.size());
		assertTrue(shown.get(0).startsWith("Debug: Using : ["));
		assertEquals(Arrays.asList("Debug: Base Menu size: [3] [0]", "adminroot: Max Pos 3", "adminsystem: Max Pos 100", "Debug: Finished testing"),
				shown.subList(1, 5));
		assertEquals(Arrays.asList("printers@3 leave", "printlog@100"), installed());
	}

	@Test
	public void readsDefaultsAndMatchesKeysIgnoringCase() throws Exception {
		write("tmp/AdministrationMenuPlugin.xml", node("a", "root", "<Link></Link><Position></Position>") + node("b", "root", "<Position>x</Position>"));
		ArrayList<MenuNode> read = new MenuNodesOp("Test_INSERT").getPluginMenuNodes(home.getPath() + "/tmp");
		// With an empty Position, a is read at level 100 and its empty Link as "null"; b's
		// non-numeric Position gives 200.
		assertEquals(100, read.get(0).getLevel());
		assertEquals("null", read.get(0).getLink());
		assertEquals(200, read.get(1).getLevel());
		ArrayList<MenuNode> base = new ArrayList<MenuNode>(Arrays.asList(new MenuNode("A", "", "ROOT", 0, "Admin", "", null)));
		// The base id "A" matches the plugin id "a" ignoring case, so a is dropped from read and
		// only b is left.
		DalneRen.removeDuplicate(base, read);
		assertEquals(1, read.size());
		assertEquals("b", read.get(0).getId());
	}

	@Test
	public void missingInputLeavesConfigPluginAsItWas() throws Exception {
		addPluginA("INFO");
		byte[] before = Files.readAllBytes(configPlugin.toPath());
		new File(home, "tmp/AdministrationMenuPlugin.xml").delete();
		run("INFO", "ADD");
		// ADD with no plugin file in tmp leaves the existing output untouched.
		assertArrayEquals(before, Files.readAllBytes(configPlugin.toPath()));
		configPlugin.delete();
		new File(home, "config/AdministrationMenu.xml").delete();
		addPluginA("INFO");
		// With the base menu also gone, ADD creates no output file at all.
		assertFalse(configPlugin.exists());
	}
}
