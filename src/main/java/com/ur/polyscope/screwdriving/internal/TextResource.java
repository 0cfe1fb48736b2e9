/*
 * Declares the text lookups used by the screwdriving code. Each method is tied to one entry
 * through its @Key annotation. The implementation is TextResourceImpl, as bound in
 * ServiceBinderImpl. A few methods take arguments: a program number, an enum value, or two strings
 * for comparison limits. The last three methods have no key and work on raw key strings.
 */
package com.ur.polyscope.screwdriving.internal;

import com.ur.lang.resources.Key;
import com.ur.polyscope.screwdriving.handlers.HandlerType;
import com.ur.polyscope.screwdriving.model.IOFilter;

public interface TextResource {

  @Key("screwdriving_setup")
  String screwdrivingSetup();

  @Key("tcp_configuration_description")
  String tcpConfigurationDescription();

  @Key("select")
  String select();

  @Key("io_signals")
  String ioSignals();

  @Key("interf")
  String interf();
  
  @Key("input")
  String input();
  
  @Key("output")
  String output();

  @Key("ok")
  String ok();

  @Key("not_ok")
  String notOk();

  @Key("ready")
  String ready();

  /**
   * Takes the program number as an argument along with the key; how the number is used in the
   * returned text depends on the implementation.
   */
  @Key("program_selection")
  String programSelection(Integer program);

  @Key("start")
  String start();

  @Key("screwdriving")
  String screwdriving();

  @Key("program_selection_text")
  String programSelectionText();

  @Key("select_program")
  String selectProgram();

  @Key("program")
  String program();

  @Key("handlers")
  String handlers();

  @Key("all")
  String all();
  
  /**
   * Takes an enum value under one shared key, so a single method covers every IOFilter constant.
   */
  @Key("ioFilter")
  String ioFilter(Enum<IOFilter> ioFilter);  
  
  /**
   * These method names are upper case and match their keys exactly, unlike the camel-case
   * accessors elsewhere.
   */
  @Key("DIGITAL")
  String DIGITAL();

  @Key("REGISTERS")
  String REGISTERS();

  @Key("MODBUS")
  String MODBUS();
  
  @Key("enableStartingPoint")
  String enableStartingPoint();
  
  @Key("enableMachineErrorHandler")
  String enableMachineErrorHandler();  
  
  @Key("until")
  String until();

  @Key("error")
  String error();
  
  @Key("success")
  String success();
  
  @Key("machineErrorHandler")
  String machineErrorHandler();
  
  @Key("handlers_process")
  String handlersProcess();

  /**
   * Like ioFilter, one key serves every HandlerType value passed in.
   */
  @Key("handlerType")
  String handlerType(Enum<HandlerType> handlerType);

  /**
   * Each handler kind also has its own fixed accessor here, separate from the enum-driven
   * handlerType.
   */
  @Key("HANDLER_UNTIL_OK")
  String handlerUntilOk();
  
  @Key("HANDLER_UNTIL_TIME")
  String handlerUntilTime();
  
  @Key("HANDLER_UNTIL_DISTANCE")
  String handlerUntilDistance();
  
  @Key("HANDLER_UNTIL_EXPRESSION") 
  String handlerUntilExpression();
  
  @Key("HANDLER_ERROR_NOT_OK")
  String handlerErrorNotOk();
  
  @Key("HANDLER_ERROR_DISTANCE")
  String handlerErrorDistance();
  
  @Key("HANDLER_ERROR_TIMEOUT")
  String handlerErrorTimeout();
  
  @Key("handler_comment")
  String handlerComment();
  
  @Key("handler_general_description")
  String handlerGeneralDescription();
  
  @Key("machine_error_handler_description")
  String machineErrorHandlerDescription();
  
  @Key("machine_error_handler_warning")
  String machineErrorHandlerWarning();
  
  @Key("program_selection_not_supported")
  String programSelectionNotSupported();
  
  @Key("timeout")
  String timeout();
  
  @Key("distance")
  String distance();
  
  @Key("expression")
  String expression();

  @Key("tighten")
  String tighten();
  
  @Key("loosen")
  String loosen();
  
  @Key("direction")
  String direction();  
  
  @Key("add_until")
  String addUntil();
  
  @Key("force")
  String force();
  
  @Key("speed")
  String speed(); 
  
  @Key("speed_limit")
  String speedLimit();
  
  @Key("tool_speed")
  String toolSpeed();
  
  @Key("acceleration")
  String acceleration();
  
  @Key("follow_screw")
  String followScrew();
  
  @Key("start_io_tcp_warning")
  String startIoTcpWarning();
    
  @Key("program_selection_delay")
  String programSelectionDelay();
   
  @Key("time")
  String time();
  
  /**
   * Carries no arguments, so the returned text can include no actual value.
   */
  @Key("value_must_be_larger_than_zero")
  String valueMustBeLargerThanZero();
  
  /**
   * Takes two strings, the value being checked and the maximum, rather than numbers, so callers
   * format them first.
   */
  @Key("value_must_be_less_than")
  String valueMustBeLessThan(String valueToCompare, String maxValueToCompare);
  
  @Key("max_two_decimals")
  String maxTwoDecimals();
  
  @Key("select_screwdriver")
  String selectScrewdriver();
  
  @Key("missing_urcap")
  String missingUrcap();
  
  @Key("missing_selected_urcap")
  String missingSelectedUrcap();
  
  @Key("missing_simpsons_warning")
  String missingSimpsonsWarning();
  
  @Key("user_defined_screwdriver")
  String userDefinedScrewdriver();
  
  @Key("selected_screwdriver")
  String selectedScrewdriver();
  
  public String get(String key);
  public boolean contains(String key);
  public Iterable<String> getKeys();
}
