package com.ur.polyscope.screwdriving.handlers;

import com.ur.polyscope.screwdriving.program.ScriptGeneration;
import com.ur.polyscope.screwdriving.program.ScriptGenerationContext;
import com.ur.polyscope.screwdriving.simpsons.Capability;
import com.ur.urcap.api.domain.script.ScriptWriter;

/**
 * The script of one handler inside the screwdriving node's handler loop. The first handler written
 * opens the loop and its if, every later one continues it with elif. When its condition holds, the
 * handler runs its children, stops following the screw and the screwdriver and ends the loop.
 */
final class HandlerScriptGenerator {

  private HandlerScriptGenerator() {
  }

  static void generateUntilTime(ScriptWriter scriptWriter, double seconds, ScriptGenerationContext ctx) {
    generateHandler(scriptWriter, ctx, scriptWriter.getResolvedVariableName(ctx.getTimeVariable()) + " >= "
        + ScriptGeneration.formatNumber(seconds));
  }

  static void generateErrorTimeout(ScriptWriter scriptWriter, double seconds, ScriptGenerationContext ctx) {
    generateUntilTime(scriptWriter, seconds, ctx);
  }

  /**
   * The distance variable is in metres, the distance in millimetres.
   */
  static void generateUntilDistance(ScriptWriter scriptWriter, double millimetres, ScriptGenerationContext ctx) {
    generateHandler(scriptWriter, ctx, scriptWriter.getResolvedVariableName(ctx.getScrewDistanceVariable()) + " * 1000 >= "
        + ScriptGeneration.formatNumber(millimetres));
  }

  static void generateErrorDistance(ScriptWriter scriptWriter, double millimetres, ScriptGenerationContext ctx) {
    generateUntilDistance(scriptWriter, millimetres, ctx);
  }

  static void generateUntilOK(ScriptWriter scriptWriter, ScriptGenerationContext ctx, String okFunctionName) {
    generateHandler(scriptWriter, ctx, okFunctionName + "()");
  }

  static void generateUntilExpression(ScriptWriter scriptWriter, String expression, ScriptGenerationContext ctx) {
    generateHandler(scriptWriter, ctx, expression);
  }

  static void generateErrorNOK(ScriptWriter scriptWriter, ScriptGenerationContext ctx, String notOkFunctionName) {
    generateHandler(scriptWriter, ctx, notOkFunctionName + "()");
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void generateHandler(ScriptWriter scriptWriter, ScriptGenerationContext ctx, String condition) {
    if (ctx.openHandlerChain()) {
      ScriptGeneration.openHandlerLoop(scriptWriter, ctx, condition);
    } else {
      scriptWriter.elseIfCondition(condition);
    }
    scriptWriter.writeChildren();
    ScriptGeneration.generateStopFollowing(scriptWriter, ctx);
    Capability stopCapability = ctx.getStopCapability();
    stopCapability.generateScript(scriptWriter, ctx.getOperationParameters());
    scriptWriter.assign(scriptWriter.getResolvedVariableName(ctx.getContinueScrewDrivingVariable()), "0");
  }
}
