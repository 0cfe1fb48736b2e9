/*
 * Builds a Swing form that either edits a user-defined screwdriver's TCP, signals and delay, or
 * shows a selected driver's title, logo and own view, switching between them by hiding one of two
 * panels. The constructor makes every component once, buildUI binds the contribution and places
 * the root panel, and the contribution then calls updateView with its configuration and a ViewData
 * snapshot to refill the lists. Each list passes user selections to a matching contribution
 * setter, but only after buildUI and never while updateView runs, so refilling does not echo back.
 */
package com.ur.polyscope.screwdriving.installation;

import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.polyscope.screwdriving.model.IOFilter;
import com.ur.polyscope.screwdriving.simpsons.installation.SelectableScrewdriver;
import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingNames;
import com.ur.polyscope.screwdriving.util.ImageUtilities;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeView;
import com.ur.urcap.api.domain.io.IO;
import com.ur.urcap.api.domain.tcp.TCP;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.inject.Inject;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * A plain form of the screwdriving installation node. With the user-defined screwdriver it shows
 * the TCP, IO type filter, signals and delay; with a driver selected, the driver's title, logo and
 * own view instead. Every list has an empty entry that clears the choice.
 */
public class ScrewdrivingInstallationNodeView implements SwingInstallationNodeView<ScrewdrivingInstallationNodeContribution> {

    /**
     * What the contribution hands the view on each update.
     */
    public static class ViewData {
        /**
         * Offered for the OK, NOK and ready lists alike.
         */
        public Collection<IO> allInputs;
        /**
         * Shared by all four program selection output lists.
         */
        public Collection<IO> programSelectionOutputs;
        public Collection<IO> startOutputs;
        public List<SelectableScrewdriver> selectableScrewdrivers;
        /**
         * Null means the user-defined screwdriver, which shows the signal form instead of the
         * driver panel.
         */
        public SelectableScrewdriver selectedScrewdriver;
        public Collection<TCP> tcps;
    }

    /**
     * Static, so the one setter call sets it for every view; while it is null, buildUI leaves the
     * three signal lists unnamed.
     */
    private static ScrewdrivingNames screwdrivingNames;

    private final TextResource textResource;
    private final Locale locale;
    /**
     * Null until buildUI; list selections reach the contribution only once it is set.
     */
    private ScrewdrivingInstallationNodeContribution contribution;
    /**
     * Set while updateView fills the lists, so that their listeners do not call back.
     */
    private boolean updating;

    /**
     * Stacks the header, the signal form and the driver panel from top to bottom; updateView shows
     * only one of the last two.
     */
    private final JPanel root = new JPanel();
    private final JPanel nativePanel = new JPanel(new GridBagLayout());
    private final JPanel driverPanel = new JPanel(new BorderLayout());
    private final JLabel driverTitle = new JLabel();
    private final JLabel driverLogo = new JLabel();
    private final JPanel driverViewPanel = new JPanel();
    private final JLabel delayLabel = new JLabel();
    private final JButton delayButton = new JButton();

    private final JComboBox<SelectableScrewdriver> screwdriverComboBox;
    private final JComboBox<TCP> tcpComboBox;
    private final JComboBox<IOFilter> ioFilterComboBox;
    private final JComboBox<IO> okInputComboBox;
    private final JComboBox<IO> nokInputComboBox;
    private final JComboBox<IO> readyInputComboBox;
    private final JComboBox<IO> startOutputComboBox;
    /**
     * List i sets output i + 1, so the contribution sees outputs numbered 1 to 4.
     */
    @SuppressWarnings("unchecked")
    private final JComboBox<IO>[] programOutputComboBoxes = new JComboBox[4];

    public ScrewdrivingInstallationNodeView(TextResource textResource, Locale locale) {
        this.textResource = textResource;
        this.locale = locale;

        // Each list renders its items through the given text function, which also gets null for
        // the empty entry; here the empty entry reads as the user-defined screwdriver.
        screwdriverComboBox = comboBox(sd -> sd == null ? textResource.userDefinedScrewdriver() : title(sd), sd -> contribution.setSD(sd));
        tcpComboBox = comboBox(tcp -> tcp == null ? " " : tcp.getDisplayName(), tcp -> contribution.setTCP(tcp));
        ioFilterComboBox = comboBox(filter -> filter == null ? textResource.all() : textResource.ioFilter(filter),
                filter -> contribution.setSelectedIOType(filter));
        okInputComboBox = comboBox(ScrewdrivingInstallationNodeView::ioText, io -> contribution.setOKInput(io));
        nokInputComboBox = comboBox(ScrewdrivingInstallationNodeView::ioText, io -> contribution.setNOKInput(io));
        readyInputComboBox = comboBox(ScrewdrivingInstallationNodeView::ioText, io -> contribution.setReadyInput(io));
        startOutputComboBox = comboBox(ScrewdrivingInstallationNodeView::ioText, io -> contribution.setStartOutput(io));
        for (int i = 0; i < programOutputComboBoxes.length; i++) {
            // A fresh final copy for each pass, because the lambda cannot capture the changing
            // loop variable; box 0 sets output 1 and box 3 sets output 4.
            int index = i + 1;
            programOutputComboBoxes[i] = comboBox(ScrewdrivingInstallationNodeView::ioText, io -> contribution.setProgramOutput(io, index));
        }
        // The IO type filter is not stored by the contribution: the list keeps it, filled once.
        fill(ioFilterComboBox, Arrays.asList(IOFilter.values()), null);

        delayButton.setText(textResource.select());
        // Opens the contribution's delay keyboard at the button, and the entered value goes to the
        // contribution's callback; the label itself changes only in updateView.
        delayButton.addActionListener(e -> contribution.getDelayKeyboard().show(delayButton, contribution.getDelayCallback()));

        root.setLayout(new BoxLayout(root, BoxLayout.Y_AXIS));
        JPanel header = new JPanel(new GridBagLayout());
        row(header, 0, textResource.selectScrewdriver(), screwdriverComboBox);
        root.add(header);

        // Rows run from 0 to 10: TCP, filter, OK, NOK and ready at 0 to 4, the program outputs at
        // 5 to 8, start at 9 and delay at 10, which needs no increment after it.
        int row = 0;
        row(nativePanel, row++, textResource.tcpConfigurationDescription(), tcpComboBox);
        row(nativePanel, row++, textResource.interf(), ioFilterComboBox);
        row(nativePanel, row++, textResource.ok(), okInputComboBox);
        row(nativePanel, row++, textResource.notOk(), nokInputComboBox);
        row(nativePanel, row++, textResource.ready(), readyInputComboBox);
        for (int i = 0; i < programOutputComboBoxes.length; i++) {
            row(nativePanel, row++, textResource.programSelectionText() + " " + (i + 1), programOutputComboBoxes[i]);
        }
        row(nativePanel, row++, textResource.start(), startOutputComboBox);
        JPanel delay = new JPanel(new BorderLayout());
        delay.add(delayLabel, BorderLayout.CENTER);
        delay.add(delayButton, BorderLayout.EAST);
        row(nativePanel, row, textResource.programSelectionDelay(), delay);
        root.add(nativePanel);

        JPanel driverHeader = new JPanel(new BorderLayout());
        driverHeader.add(driverTitle, BorderLayout.CENTER);
        driverHeader.add(driverLogo, BorderLayout.EAST);
        driverPanel.add(driverHeader, BorderLayout.NORTH);
        driverPanel.add(driverViewPanel, BorderLayout.CENTER);
        root.add(driverPanel);
    }

    @Inject
    public static void setScrewdrivingNames(ScrewdrivingNames screwdrivingNames) {
        ScrewdrivingInstallationNodeView.screwdrivingNames = screwdrivingNames;
    }

    @Override
    public void buildUI(JPanel panel, ScrewdrivingInstallationNodeContribution contribution) {
        this.contribution = contribution;
        // Names are applied here rather than in the constructor, so the static setter only has to
        // run before buildUI.
        if (screwdrivingNames != null) {
            okInputComboBox.setName(screwdrivingNames.okInputComboBox());
            nokInputComboBox.setName(screwdrivingNames.nokInputComboBox());
            startOutputComboBox.setName(screwdrivingNames.startOutputComboBox());
        }
        panel.setLayout(new BorderLayout());
        // NORTH keeps the form at its preferred height at the top of the host panel.
        panel.add(root, BorderLayout.NORTH);
    }

    void updateView(NativeScrewdrivingConfiguration configuration, ViewData viewData) {
        // Each fill below removes and adds items, which fires the lists' action listeners; the
        // flag makes those listeners skip the contribution, and the finally block clears it even
        // when a fill throws.
        updating = true;
        try {
            SelectableScrewdriver selected = viewData.selectedScrewdriver;
            // Refilled first, because its selection decides which panel is shown.
            fill(screwdriverComboBox, viewData.selectableScrewdrivers, selected);
            nativePanel.setVisible(selected == null);
            driverPanel.setVisible(selected != null);
            if (selected == null) {
                fill(tcpComboBox, viewData.tcps, configuration.getTcp());
                fill(okInputComboBox, viewData.allInputs, configuration.getOkInput());
                fill(nokInputComboBox, viewData.allInputs, configuration.getNokInput());
                fill(readyInputComboBox, viewData.allInputs, configuration.getReadyInput());
                for (int i = 0; i < programOutputComboBoxes.length; i++) {
                    // The configuration's program selection outputs are read at indexes 0 to 3,
                    // one per box, so the configuration must hold at least four.
                    fill(programOutputComboBoxes[i], viewData.programSelectionOutputs, configuration.getProgramSelectionOutputs()[i]);
                }
                fill(startOutputComboBox, viewData.startOutputs, configuration.getStartOutput());
                delayLabel.setText(configuration.getDelayTimeInSeconds() + " s");
            } else {
                driverTitle.setText(textResource.selectedScrewdriver() + ": " + title(selected));
                driverLogo.setIcon(ImageUtilities.createScaledLogo(selected.getLogo(), 100, 100));
                // Cleared first, so switching drivers does not leave the previous driver's view in
                // the panel.
                driverViewPanel.removeAll();
                if (selected.getView() != null) {
                    // The driver's contribution fills its own view when it is opened.
                    selected.getView().buildUI(driverViewPanel, null);
                }
            }
            // Needed because visibility and children have changed; the layout is recomputed and
            // the panel redrawn.
            root.revalidate();
            root.repaint();
        } finally {
            updating = false;
        }
    }

    /**
     * A driver whose title fails is still listed, by its name.
     */
    private String title(SelectableScrewdriver screwdriver) {
        try {
            return screwdriver.getTitle(locale);
        } catch (RuntimeException e) {
            return screwdriver.toString();
        }
    }

    private static String ioText(IO io) {
        return io == null ? " " : io.getDefaultName();
    }

    private <T> JComboBox<T> comboBox(Function<T, String> text, Consumer<T> onSelect) {
        JComboBox<T> comboBox = new JComboBox<>();
        comboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            @SuppressWarnings("unchecked")
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                // The cast is unchecked; the list only ever holds T items and null.
                return super.getListCellRendererComponent(list, text.apply((T) value), index, selected, focus);
            }
        });
        comboBox.addActionListener(e -> {
            // Skips selections caused by updateView and any that come before buildUI, such as the
            // filter list being filled in the constructor.
            if (!updating && contribution != null) {
                @SuppressWarnings("unchecked")
                T item = (T) comboBox.getSelectedItem();
                onSelect.accept(item);
            }
        });
        return comboBox;
    }

    /**
     * The empty entry first, then the items; a selection that the items lack is still shown.
     */
    private static <T> void fill(JComboBox<T> comboBox, Collection<? extends T> items, T selected) {
        // The empty entry always goes first, so index 0 clears the choice.
        comboBox.removeAllItems();
        comboBox.addItem(null);
        for (T item : items) {
            comboBox.addItem(item);
        }
        // For example, items A and B with C selected give the entries empty, A, B, C with C
        // chosen, and a null selection chooses the empty entry. The contains check keeps a
        // selection that is already listed from appearing twice.
        if (selected != null && !items.contains(selected)) {
            comboBox.addItem(selected);
        }
        comboBox.setSelectedItem(selected);
    }

    private static void row(JPanel panel, int row, String label, JComponent component) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        // Column 0 holds the label, anchored west; column 1 holds the component, stretched
        // horizontally and taking all spare width through weightx.
        c.insets = new Insets(2, 4, 2, 4);
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(label), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panel.add(component, c);
    }
}
