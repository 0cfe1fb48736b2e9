// Stand-in for the host program (not the maker's code): the URScript writer, indenting blocks and writing nodes.
package com.ur.polyscope.host;

import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.variable.Variable;

import java.util.ArrayDeque;
import java.util.Deque;

/** Blocks are indented two spaces; writeChildren writes the children of the node being written. */
public class HostScriptWriter implements ScriptWriter {
  private final StringBuilder script = new StringBuilder();
  private final Deque<HostProgramNode> nodes = new ArrayDeque<>();
  private int depth;

  /** Writes the node: its own script, or for an undefined URCap node "# title (undefined)". */
  public void writeNode(HostProgramNode node) {
    nodes.push(node);
    try {
      node.writeScript(this);
    } finally {
      nodes.pop();
    }
  }

  @Override
  public void writeChildren() {
    if (nodes.isEmpty()) {
      return;
    }
    for (TreeNode child : nodes.peek().getTreeNode().getChildren()) {
      writeNode((HostProgramNode) child.getProgramNode());
    }
  }

  @Override
  public void appendLine(String line) {
    for (int i = 0; i < depth; i++) {
      script.append("  ");
    }
    script.append(line).append('\n');
  }

  private void open(String line) {
    appendLine(line);
    depth++;
  }

  @Override
  public void assign(String variableName, String expression) {
    appendLine(variableName + " = " + expression);
  }

  @Override
  public void defineFunction(String functionName) {
    open("def " + functionName + "():");
  }

  @Override
  public void defineThread(String threadName) {
    open("thread " + threadName + "():");
  }

  @Override
  public void ifCondition(String condition) {
    open("if " + condition + ":");
  }

  @Override
  public void elseIfCondition(String condition) {
    depth--;
    open("elif " + condition + ":");
  }

  @Override
  public void elseCondition() {
    depth--;
    open("else:");
  }

  @Override
  public void whileCondition(String condition) {
    open("while " + condition + ":");
  }

  @Override
  public void end() {
    depth--;
    appendLine("end");
  }

  @Override
  public void sleep(double seconds) {
    appendLine("sleep(" + seconds + ")");
  }

  @Override
  public void sync() {
    appendLine("sync()");
  }

  @Override
  public String getResolvedVariableName(Variable variable) {
    // The display name is returned unchanged, while PolyScope may give a variable another name in
    // the generated script.
    return variable.getDisplayName();
  }

  @Override
  public String toString() {
    return script.toString();
  }
}
