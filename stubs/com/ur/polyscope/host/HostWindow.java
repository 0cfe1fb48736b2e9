// Stand-in for the host program (not the maker's code): the window with the Installation and Program screens.
package com.ur.polyscope.host;

import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.program.structure.TreeNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * All content lives in one root panel, which can be painted without a frame (headless); only
 * show() makes a JFrame. The lists and the tree follow the model after each change.
 */
public class HostWindow {
  private final HostModel model;
  private final JPanel root = new JPanel(new BorderLayout());
  private final JTabbedPane tabs = new JTabbedPane();
  private final JPanel installationScreen = new JPanel(new BorderLayout());
  private final JPanel programScreen = new JPanel(new BorderLayout());
  private final DefaultListModel<HostInstallationNode> installationItems = new DefaultListModel<>();
  private final JList<HostInstallationNode> installationList = new JList<>(installationItems);
  private final JPanel installationView = new JPanel(new BorderLayout());
  private final JTree programTree = new JTree(new DefaultMutableTreeNode());
  private final JPanel programView = new JPanel(new BorderLayout());
  private HostInstallationNode shownInstallationNode;
  private HostProgramNode shownProgramNode;
  private boolean refreshing;

  public HostWindow(HostModel model) {
    this.model = model;
    JScrollPane listScroll = new JScrollPane(installationList);
    listScroll.setPreferredSize(new Dimension(220, 0));
    installationScreen.add(listScroll, BorderLayout.WEST);
    installationScreen.add(installationView, BorderLayout.CENTER);
    installationList.addListSelectionListener(e -> {
      if (!refreshing && !e.getValueIsAdjusting() && installationList.getSelectedValue() != shownInstallationNode) {
        showInstallationNode(installationList.getSelectedValue());
      }
    });

    JMenu advanced = new JMenu("ADVANCED");
    JMenu insert = new JMenu("Insert");
    insert.add(advanced);
    insert.addMenuListener(new MenuListener() {
      @Override
      public void menuSelected(MenuEvent e) {
        advanced.removeAll();
        for (SwingProgramNodeService<?, ?> service : model.getInsertableServices()) {
          JMenuItem item = new JMenuItem(model.getTitle(service));
          item.addActionListener(a -> selectProgramNode(model.insertURCapNode(service)));
          advanced.add(item);
        }
      }

      @Override
      public void menuDeselected(MenuEvent e) {
      }

      @Override
      public void menuCanceled(MenuEvent e) {
      }
    });
    JMenuBar menuBar = new JMenuBar();
    menuBar.add(insert);
    JButton print = new JButton("Print script");
    print.addActionListener(e -> System.out.println(model.generateScript()));
    JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT));
    toolbar.add(menuBar);
    toolbar.add(print);
    JScrollPane treeScroll = new JScrollPane(programTree);
    treeScroll.setPreferredSize(new Dimension(260, 0));
    programScreen.add(toolbar, BorderLayout.NORTH);
    programScreen.add(treeScroll, BorderLayout.WEST);
    programScreen.add(programView, BorderLayout.CENTER);
    programTree.addTreeSelectionListener(e -> {
      if (!refreshing && programTree.getLastSelectedPathComponent() != null) {
        showProgramNode((HostProgramNode) ((DefaultMutableTreeNode) programTree.getLastSelectedPathComponent()).getUserObject());
      }
    });

    tabs.addTab("Installation", installationScreen);
    tabs.addTab("Program", programScreen);
    root.add(tabs, BorderLayout.CENTER);
    model.addChangeListener(this::refresh);
    refresh();
  }

  public JPanel getRoot() {
    return root;
  }

  public JPanel getInstallationScreen() {
    return installationScreen;
  }

  public JPanel getProgramScreen() {
    return programScreen;
  }

  public void selectInstallationTab() {
    tabs.setSelectedComponent(installationScreen);
  }

  public void selectProgramTab() {
    tabs.setSelectedComponent(programScreen);
  }

  /** Brings the lists and the tree up to date; the shown views stay, unless their node is gone. */
  public void refresh() {
    refreshing = true;
    DefaultMutableTreeNode shownTreeNode;
    try {
      installationItems.clear();
      for (HostInstallationNode node : model.getInstallationNodes()) {
        if (node.isShown()) {
          installationItems.addElement(node);
        }
      }
      installationList.setSelectedValue(shownInstallationNode, false);
      DefaultMutableTreeNode top = treeOf(model.getProgram().getTreeNode());
      programTree.setModel(new DefaultTreeModel(top));
      for (int i = 0; i < programTree.getRowCount(); i++) {
        programTree.expandRow(i);
      }
      shownTreeNode = find(top, shownProgramNode);
      if (shownTreeNode != null) {
        programTree.setSelectionPath(new TreePath(shownTreeNode.getPath()));
      }
    } finally {
      refreshing = false;
    }
    if (shownInstallationNode == null && !installationItems.isEmpty()) {
      showInstallationNode(installationItems.get(0));
    }
    if (shownProgramNode != null && shownTreeNode == null) {
      showProgramNode(null);
    }
  }

  private static DefaultMutableTreeNode treeOf(TreeNode node) {
    DefaultMutableTreeNode result = new DefaultMutableTreeNode(node.getProgramNode());
    for (TreeNode child : node.getChildren()) {
      result.add(treeOf(child));
    }
    return result;
  }

  private static DefaultMutableTreeNode find(DefaultMutableTreeNode top, HostProgramNode node) {
    Enumeration<?> nodes = top.depthFirstEnumeration();
    while (nodes.hasMoreElements()) {
      DefaultMutableTreeNode candidate = (DefaultMutableTreeNode) nodes.nextElement();
      if (node != null && candidate.getUserObject() == node) {
        return candidate;
      }
    }
    return null;
  }

  /** Shows the listed installation node with this title. */
  public void showInstallationNode(String title) {
    for (int i = 0; i < installationItems.size(); i++) {
      if (installationItems.get(i).getTitle().equals(title)) {
        showInstallationNode(installationItems.get(i));
        return;
      }
    }
    throw new IllegalArgumentException("No installation node " + title);
  }

  private void showInstallationNode(HostInstallationNode node) {
    if (shownInstallationNode != null) {
      shownInstallationNode.getContribution().closeView();
    }
    shownInstallationNode = node;
    refreshing = true;
    installationList.setSelectedValue(node, true);
    refreshing = false;
    installationView.removeAll();
    if (node != null) {
      JPanel panel = new JPanel();
      installationView.add(new JScrollPane(panel), BorderLayout.CENTER);
      node.buildView(panel);
    }
    installationView.revalidate();
    installationView.repaint();
  }

  /** Inserts a node of the registered program node service with this title at the end of the program and shows it. */
  public HostURCapProgramNode insertNode(String title) {
    SwingProgramNodeService<?, ?> service = model.findProgramNodeService(title);
    if (service == null) {
      throw new IllegalArgumentException("No program node service " + title);
    }
    HostURCapProgramNode node = model.insertURCapNode(service);
    selectProgramNode(node);
    return node;
  }

  /** Shows the first node (depth first) whose title starts with the text; with undefinedOnly, the first undefined one. */
  public HostProgramNode selectProgramNode(String titlePrefix, boolean undefinedOnly) {
    List<HostProgramNode> nodes = new ArrayList<>();
    model.getProgram().getTreeNode().traverse((node, index, depth) -> nodes.add((HostProgramNode) node));
    for (HostProgramNode node : nodes) {
      if (node.getTitle().startsWith(titlePrefix) && (!undefinedOnly || !node.isDefined())) {
        selectProgramNode(node);
        return node;
      }
    }
    throw new IllegalArgumentException("No program node " + titlePrefix + (undefinedOnly ? " (undefined)" : ""));
  }

  /** Selects the node in the tree and shows its view. */
  public void selectProgramNode(HostProgramNode node) {
    showProgramNode(node);
    DefaultMutableTreeNode treeNode = find((DefaultMutableTreeNode) programTree.getModel().getRoot(), node);
    refreshing = true;
    if (treeNode != null) {
      programTree.setSelectionPath(new TreePath(treeNode.getPath()));
    }
    refreshing = false;
  }

  private void showProgramNode(HostProgramNode node) {
    if (shownProgramNode != null) {
      shownProgramNode.closeView();
    }
    shownProgramNode = node;
    programView.removeAll();
    if (node != null) {
      JPanel panel = new JPanel();
      programView.add(new JScrollPane(panel), BorderLayout.CENTER);
      node.buildView(panel);
    }
    programView.revalidate();
    programView.repaint();
  }

  /** Paints the root panel; without a frame it is first laid out at the given size. */
  public BufferedImage paint(int width, int height) {
    if (!root.isDisplayable()) {
      root.setSize(width, height);
      layout(root);
    }
    BufferedImage image = new BufferedImage(root.getWidth(), root.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics2D graphics = image.createGraphics();
    root.printAll(graphics);
    graphics.dispose();
    return image;
  }

  private static void layout(Component component) {
    if (component instanceof Container) {
      component.doLayout();
      for (Component child : ((Container) component).getComponents()) {
        layout(child);
      }
    }
  }

  /** Opens the window. */
  public void show() {
    SwingUtilities.invokeLater(() -> {
      JFrame frame = new JFrame("Screwdriving - stand-in host");
      frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
      frame.setContentPane(root);
      frame.setSize(1024, 768);
      frame.setVisible(true);
    });
  }
}
