/*
 * Supplies localized text for the screwdriving screens by looking up fixed keys in a resource
 * bundle chosen for one locale. Each text method returns the entry for its key. If the lookup
 * fails for any reason, it returns the key wrapped in exclamation marks, so a missing entry shows
 * up visibly in the interface instead of throwing. A few methods also substitute caller values
 * into placeholders with regular-expression replacement; two of them look up the enum constant's
 * name as a second key. The root-locale bundle is kept alongside the locale bundle so that
 * getDefaultLocale can return an instance backed only by the root texts.
 */
package com.ur.polyscope.screwdriving.internal.impl;

import com.ur.lang.resources.LocaleProvider;
import com.ur.lang.resources.UTF8Control;
import com.ur.polyscope.screwdriving.handlers.HandlerType;
import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.polyscope.screwdriving.model.IOFilter;
import com.ur.util.IterableEnumerationWrapper;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.inject.Inject;

/**
 * Holds two bundles that are set once in a constructor and only read afterwards; every text method
 * reads resource, and only getDefaultLocale reads defaultResource.
 */
public class TextResourceImpl implements TextResource {

    /**
     * The bundle base name. It must stay a classpath-relative name, because
     * ResourceBundle.getBundle resolves it against the classpath and not the file system.
     */
    private final String fileName = "i18n/properties/text";

    /**
     * Bundle for the requested locale; every lookup in this class goes through it.
     */
    private ResourceBundle resource;

    /**
     * Bundle loaded for Locale.ROOT; kept only so getDefaultLocale can build a root-only instance.
     */
    private ResourceBundle defaultResource;

    /**
     * Injection entry point; it asks the provider for the locale once, at construction, so a later
     * locale change does not affect this instance.
     */
    @Inject
    public TextResourceImpl(LocaleProvider localeProvider) {
        this(localeProvider.getLocale());
    }

    /**
     * Loads both bundles eagerly; if getBundle finds no bundle for the base name, the
     * MissingResourceException is not caught and escapes from this constructor.
     */
    public TextResourceImpl(Locale locale) {
        
                // The root bundle is loaded first with the same Control as the locale bundle, so
                // both are read the same way.
                defaultResource = ResourceBundle.getBundle(fileName,  Locale.ROOT, new UTF8Control());
                // getBundle picks the most specific bundle it finds for this locale, and entries
                // missing from it are looked up in its parent bundles.
                resource = ResourceBundle.getBundle(fileName, locale, new UTF8Control());
                 
    }

    /**
     * Used only by getDefaultLocale; both fields point to the same bundle, so the new instance
     * answers every lookup and its own getDefaultLocale from that one bundle.
     */
    private TextResourceImpl(ResourceBundle resource) {
        this.defaultResource = resource;
        this.resource = resource;
    }

    /**
     * Pattern shared by the plain text methods: getString throws MissingResourceException when the
     * key is absent, and the catch turns that, or any other failure, into "!key!".
     */
    @Override
    public String screwdrivingSetup() {
        // The catch covers every Exception, so callers never see a lookup failure and must not
        // rely on an exception to detect a missing entry.
        try {
            return resource.getString("screwdriving_setup");
        } catch (Exception e) {
            return "!screwdriving_setup!";
        }
    }

    @Override
    public String tcpConfigurationDescription() {
        try {
            return resource.getString("tcp_configuration_description");
        } catch (Exception e) {
            return "!tcp_configuration_description!";
        }
    }

    @Override
    public String select() {
        try {
            return resource.getString("select");
        } catch (Exception e) {
            return "!select!";
        }
    }

    @Override
    public String ioSignals() {
        try {
            return resource.getString("io_signals");
        } catch (Exception e) {
            return "!io_signals!";
        }
    }

    @Override
    public String interf() {
        try {
            return resource.getString("interf");
        } catch (Exception e) {
            return "!interf!";
        }
    }

    @Override
    public String input() {
        try {
            return resource.getString("input");
        } catch (Exception e) {
            return "!input!";
        }
    }

    @Override
    public String output() {
        try {
            return resource.getString("output");
        } catch (Exception e) {
            return "!output!";
        }
    }

    @Override
    public String ok() {
        try {
            return resource.getString("ok");
        } catch (Exception e) {
            return "!ok!";
        }
    }

    /**
     * The key is not_ok, so a missing entry shows as "!not_ok!" rather than the method name.
     */
    @Override
    public String notOk() {
        try {
            return resource.getString("not_ok");
        } catch (Exception e) {
            return "!not_ok!";
        }
    }

    @Override
    public String ready() {
        try {
            return resource.getString("ready");
        } catch (Exception e) {
            return "!ready!";
        }
    }

    /**
     * Replaces every "{index:Integer}" in the entry with the number; for example, an entry
     * "Program {index:Integer}" with index 3 gives "Program 3".
     */
    @Override
    public String programSelection(Integer index) {
        try {
            String text = resource.getString("program_selection");
            // String concatenation turns a null index into the text "null" instead of throwing, so
            // a null argument still yields a string.
            text = text.replaceAll("\\{index\\:Integer\\}", "" + index);
            return text;
        } catch (Exception e) {
            return "!program_selection!";
        }
    }

    @Override
    public String start() {
        try {
            return resource.getString("start");
        } catch (Exception e) {
            return "!start!";
        }
    }

    @Override
    public String screwdriving() {
        try {
            return resource.getString("screwdriving");
        } catch (Exception e) {
            return "!screwdriving!";
        }
    }

    @Override
    public String programSelectionText() {
        try {
            return resource.getString("program_selection_text");
        } catch (Exception e) {
            return "!program_selection_text!";
        }
    }

    @Override
    public String selectProgram() {
        try {
            return resource.getString("select_program");
        } catch (Exception e) {
            return "!select_program!";
        }
    }

    @Override
    public String program() {
        try {
            return resource.getString("program");
        } catch (Exception e) {
            return "!program!";
        }
    }

    @Override
    public String handlers() {
        try {
            return resource.getString("handlers");
        } catch (Exception e) {
            return "!handlers!";
        }
    }

    @Override
    public String all() {
        try {
            return resource.getString("all");
        } catch (Exception e) {
            return "!all!";
        }
    }

    /**
     * Builds the text in two lookups: the "ioFilter" entry, and a second entry whose key is the
     * constant's name.
     */
    @Override
    public String ioFilter(Enum<IOFilter> profile) {
        try {
            String text = resource.getString("ioFilter");
            // If profile is null, or no entry exists under its name, the exception is caught and
            // the whole result becomes "!ioFilter!", not a partly filled text.
            text = text.replaceAll("\\{profile\\:Enum<com.ur.polyscope.screwdriving.model.IOFilter>\\}", resource.getString(profile.name()));
            return text;
        } catch (Exception e) {
            return "!ioFilter!";
        }
    }

    /**
     * The key is the upper-case word itself, the same form ioFilter and handlerType use when they
     * look up a constant by its name().
     */
    @Override
    public String DIGITAL() {
        try {
            return resource.getString("DIGITAL");
        } catch (Exception e) {
            return "!DIGITAL!";
        }
    }

    @Override
    public String REGISTERS() {
        try {
            return resource.getString("REGISTERS");
        } catch (Exception e) {
            return "!REGISTERS!";
        }
    }

    @Override
    public String MODBUS() {
        try {
            return resource.getString("MODBUS");
        } catch (Exception e) {
            return "!MODBUS!";
        }
    }

    @Override
    public String enableStartingPoint() {
        try {
            return resource.getString("enableStartingPoint");
        } catch (Exception e) {
            return "!enableStartingPoint!";
        }
    }

    @Override
    public String enableMachineErrorHandler() {
        try {
            return resource.getString("enableMachineErrorHandler");
        } catch (Exception e) {
            return "!enableMachineErrorHandler!";
        }
    }

    @Override
    public String until() {
        try {
            return resource.getString("until");
        } catch (Exception e) {
            return "!until!";
        }
    }

    @Override
    public String error() {
        try {
            return resource.getString("error");
        } catch (Exception e) {
            return "!error!";
        }
    }

    @Override
    public String success() {
        try {
            return resource.getString("success");
        } catch (Exception e) {
            return "!success!";
        }
    }

    @Override
    public String machineErrorHandler() {
        try {
            return resource.getString("machineErrorHandler");
        } catch (Exception e) {
            return "!machineErrorHandler!";
        }
    }

    @Override
    public String handlersProcess() {
        try {
            return resource.getString("handlers_process");
        } catch (Exception e) {
            return "!handlers_process!";
        }
    }

    /**
     * Works like ioFilter: the "handlerType" entry gets its placeholder replaced by the entry
     * stored under the HandlerType constant's name.
     */
    @Override
    public String handlerType(Enum<HandlerType> profile) {
        try {
            String text = resource.getString("handlerType");
            // The pattern must match the placeholder in the bundle text exactly, including the
            // fully qualified enum class name; if the class name in the text differs, nothing is
            // replaced and the raw placeholder is returned.
            text = text.replaceAll("\\{profile\\:Enum<com.ur.polyscope.screwdriving.handlers.HandlerType>\\}", resource.getString(profile.name()));
            return text;
        } catch (Exception e) {
            return "!handlerType!";
        }
    }

    /**
     * These handler keys are upper case, so each one matches the key form of the corresponding
     * lookup by name.
     */
    @Override
    public String handlerUntilOk() {
        try {
            return resource.getString("HANDLER_UNTIL_OK");
        } catch (Exception e) {
            return "!HANDLER_UNTIL_OK!";
        }
    }

    @Override
    public String handlerUntilTime() {
        try {
            return resource.getString("HANDLER_UNTIL_TIME");
        } catch (Exception e) {
            return "!HANDLER_UNTIL_TIME!";
        }
    }

    @Override
    public String handlerUntilDistance() {
        try {
            return resource.getString("HANDLER_UNTIL_DISTANCE");
        } catch (Exception e) {
            return "!HANDLER_UNTIL_DISTANCE!";
        }
    }

    @Override
    public String handlerUntilExpression() {
        try {
            return resource.getString("HANDLER_UNTIL_EXPRESSION");
        } catch (Exception e) {
            return "!HANDLER_UNTIL_EXPRESSION!";
        }
    }

    @Override
    public String handlerErrorNotOk() {
        try {
            return resource.getString("HANDLER_ERROR_NOT_OK");
        } catch (Exception e) {
            return "!HANDLER_ERROR_NOT_OK!";
        }
    }

    @Override
    public String handlerErrorDistance() {
        try {
            return resource.getString("HANDLER_ERROR_DISTANCE");
        } catch (Exception e) {
            return "!HANDLER_ERROR_DISTANCE!";
        }
    }

    @Override
    public String handlerErrorTimeout() {
        try {
            return resource.getString("HANDLER_ERROR_TIMEOUT");
        } catch (Exception e) {
            return "!HANDLER_ERROR_TIMEOUT!";
        }
    }

    @Override
    public String handlerComment() {
        try {
            return resource.getString("handler_comment");
        } catch (Exception e) {
            return "!handler_comment!";
        }
    }

    @Override
    public String handlerGeneralDescription() {
        try {
            return resource.getString("handler_general_description");
        } catch (Exception e) {
            return "!handler_general_description!";
        }
    }

    @Override
    public String machineErrorHandlerDescription() {
        try {
            return resource.getString("machine_error_handler_description");
        } catch (Exception e) {
            return "!machine_error_handler_description!";
        }
    }

    @Override
    public String machineErrorHandlerWarning() {
        try {
            return resource.getString("machine_error_handler_warning");
        } catch (Exception e) {
            return "!machine_error_handler_warning!";
        }
    }

    @Override
    public String programSelectionNotSupported() {
        try {
            return resource.getString("program_selection_not_supported");
        } catch (Exception e) {
            return "!program_selection_not_supported!";
        }
    }

    @Override
    public String timeout() {
        try {
            return resource.getString("timeout");
        } catch (Exception e) {
            return "!timeout!";
        }
    }

    @Override
    public String distance() {
        try {
            return resource.getString("distance");
        } catch (Exception e) {
            return "!distance!";
        }
    }

    @Override
    public String expression() {
        try {
            return resource.getString("expression");
        } catch (Exception e) {
            return "!expression!";
        }
    }

    @Override
    public String tighten() {
        try {
            return resource.getString("tighten");
        } catch (Exception e) {
            return "!tighten!";
        }
    }

    @Override
    public String loosen() {
        try {
            return resource.getString("loosen");
        } catch (Exception e) {
            return "!loosen!";
        }
    }

    @Override
    public String direction() {
        try {
            return resource.getString("direction");
        } catch (Exception e) {
            return "!direction!";
        }
    }

    @Override
    public String addUntil() {
        try {
            return resource.getString("add_until");
        } catch (Exception e) {
            return "!add_until!";
        }
    }

    @Override
    public String force() {
        try {
            return resource.getString("force");
        } catch (Exception e) {
            return "!force!";
        }
    }

    @Override
    public String speed() {
        try {
            return resource.getString("speed");
        } catch (Exception e) {
            return "!speed!";
        }
    }

    @Override
    public String speedLimit() {
        try {
            return resource.getString("speed_limit");
        } catch (Exception e) {
            return "!speed_limit!";
        }
    }

    @Override
    public String toolSpeed() {
        try {
            return resource.getString("tool_speed");
        } catch (Exception e) {
            return "!tool_speed!";
        }
    }

    @Override
    public String acceleration() {
        try {
            return resource.getString("acceleration");
        } catch (Exception e) {
            return "!acceleration!";
        }
    }

    @Override
    public String followScrew() {
        try {
            return resource.getString("follow_screw");
        } catch (Exception e) {
            return "!follow_screw!";
        }
    }

    @Override
    public String startIoTcpWarning() {
        try {
            return resource.getString("start_io_tcp_warning");
        } catch (Exception e) {
            return "!start_io_tcp_warning!";
        }
    }

    @Override
    public String programSelectionDelay() {
        try {
            return resource.getString("program_selection_delay");
        } catch (Exception e) {
            return "!program_selection_delay!";
        }
    }

    @Override
    public String time() {
        try {
            return resource.getString("time");
        } catch (Exception e) {
            return "!time!";
        }
    }

    @Override
    public String valueMustBeLargerThanZero() {
        try {
            return resource.getString("value_must_be_larger_than_zero");
        } catch (Exception e) {
            return "!value_must_be_larger_than_zero!";
        }
    }

    /**
     * Fills two placeholders in order; for example, with value "10" and unit "mm", an entry
     * "{value:String} {unit:String}" becomes "10 mm".
     */
    @Override
    public String valueMustBeLessThan(String value, String unit) {
        try {
            String text = resource.getString("value_must_be_less_than");
            // replaceAll reads "$" and "\" in the replacement text as special characters, so a
            // value or unit containing them can make the call throw; the catch then returns
            // "!value_must_be_less_than!".
            text = text.replaceAll("\\{value\\:String\\}", "" + value);
            // Runs after the value has been inserted, so a value that itself contains the text
            // "{unit:String}" would also be replaced here.
            text = text.replaceAll("\\{unit\\:String\\}", "" + unit);
            return text;
        } catch (Exception e) {
            return "!value_must_be_less_than!";
        }
    }

    @Override
    public String maxTwoDecimals() {
        try {
            return resource.getString("max_two_decimals");
        } catch (Exception e) {
            return "!max_two_decimals!";
        }
    }

    @Override
    public String selectScrewdriver() {
        try {
            return resource.getString("select_screwdriver");
        } catch (Exception e) {
            return "!select_screwdriver!";
        }
    }

    @Override
    public String missingUrcap() {
        try {
            return resource.getString("missing_urcap");
        } catch (Exception e) {
            return "!missing_urcap!";
        }
    }

    @Override
    public String missingSelectedUrcap() {
        try {
            return resource.getString("missing_selected_urcap");
        } catch (Exception e) {
            return "!missing_selected_urcap!";
        }
    }

    @Override
    public String missingSimpsonsWarning() {
        try {
            return resource.getString("missing_simpsons_warning");
        } catch (Exception e) {
            return "!missing_simpsons_warning!";
        }
    }

    @Override
    public String userDefinedScrewdriver() {
        try {
            return resource.getString("user_defined_screwdriver");
        } catch (Exception e) {
            return "!user_defined_screwdriver!";
        }
    }

    @Override
    public String selectedScrewdriver() {
        try {
            return resource.getString("selected_screwdriver");
        } catch (Exception e) {
            return "!selected_screwdriver!";
        }
    }

    /**
     * Looks up any caller-given key with the same fallback rule; a null key makes getString throw
     * NullPointerException, which is caught and returns "!null!".
     */
    @Override
    @Deprecated
    public String get(String key) {
        try {
            return resource.getString(key);
        } catch (Exception e) {
            // The fallback echoes the requested key, so an unknown key is shown in the interface
            // as typed.
            return "!" + key + "!";
        }
    }

    /**
     * Unlike the text methods, this does not catch exceptions; ResourceBundle.containsKey throws
     * NullPointerException for a null key, and it also returns true for keys found only in a
     * parent bundle.
     */
    @Override
    public boolean contains(String key) {
        return resource.containsKey(key);
    }

    /**
     * ResourceBundle.getKeys enumerates the keys of this bundle and its parents; the wrapper
     * adapts that Enumeration so callers can use it in a for-each loop.
     */
    @Override
    public Iterable<String> getKeys() {
        return new IterableEnumerationWrapper<String>(resource.getKeys());
    }

    /**
     * Returns a new instance on each call, backed only by the root bundle, so its lookups never
     * see locale-specific entries; it does not reload anything from the classpath.
     */
    public TextResource getDefaultLocale() {
        return new TextResourceImpl(defaultResource);
    }
}
