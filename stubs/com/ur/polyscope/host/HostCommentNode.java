// Stand-in for the host program (not the maker's code): the built-in comment node.
package com.ur.polyscope.host;

import com.ur.urcap.api.domain.program.nodes.builtin.CommentNode;

public class HostCommentNode extends HostProgramNode implements CommentNode {
  private String comment = "";

  HostCommentNode(HostModel model) {
    super(model);
  }

  @Override
  public void setComment(String comment) {
    this.comment = comment;
  }

  @Override
  public String getTitle() {
    return "Comment: " + comment;
  }

  @Override
  protected void writeScript(HostScriptWriter writer) {
    writer.appendLine("# " + comment);
  }
}
