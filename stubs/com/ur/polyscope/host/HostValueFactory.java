// Stand-in for the host program (not the maker's code): poses, expressions and unit-converting simple values.
package com.ur.polyscope.host;

import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.PoseFactory;
import com.ur.urcap.api.domain.value.ValueFactoryProvider;
import com.ur.urcap.api.domain.value.expression.Expression;
import com.ur.urcap.api.domain.value.expression.ExpressionBuilder;
import com.ur.urcap.api.domain.value.expression.InvalidExpressionException;
import com.ur.urcap.api.domain.value.simple.Acceleration;
import com.ur.urcap.api.domain.value.simple.Force;
import com.ur.urcap.api.domain.value.simple.Length;
import com.ur.urcap.api.domain.value.simple.SimpleValueFactory;
import com.ur.urcap.api.domain.value.simple.Speed;

import java.util.ArrayDeque;
import java.util.Deque;

/** Simple values keep the metric amount (mm, N, mm/s, mm/s²); 1 in = 25.4 mm, 1 lbf = 4.44822 N. */
public class HostValueFactory implements ValueFactoryProvider, PoseFactory, SimpleValueFactory {
  private static final double MM_PER_IN = 25.4;
  private static final double N_PER_LBF = 4.44822;

  @Override
  public PoseFactory getPoseFactory() {
    return this;
  }

  @Override
  public SimpleValueFactory getSimpleValueFactory() {
    return this;
  }

  @Override
  public ExpressionBuilder createExpressionBuilder() {
    return new Builder();
  }

  @Override
  public Pose createPose(double x, double y, double z, double rx, double ry, double rz) {
    String text = "p[" + x + ", " + y + ", " + z + ", " + rx + ", " + ry + ", " + rz + "]";
    return new Pose() {
      @Override
      public String toString() {
        return text;
      }
    };
  }

  @Override
  public Length createLength(double value, Length.Unit unit) {
    double mm = unit == Length.Unit.MM ? value : value * MM_PER_IN;
    return to -> to == Length.Unit.MM ? mm : mm / MM_PER_IN;
  }

  @Override
  public Force createForce(double value, Force.Unit unit) {
    double n = unit == Force.Unit.N ? value : value * N_PER_LBF;
    return to -> to == Force.Unit.N ? n : n / N_PER_LBF;
  }

  @Override
  public Speed createSpeed(double value, Speed.Unit unit) {
    double mmS = unit == Speed.Unit.MM_S ? value : value * MM_PER_IN;
    return to -> to == Speed.Unit.MM_S ? mmS : mmS / MM_PER_IN;
  }

  @Override
  public Acceleration createAcceleration(double value, Acceleration.Unit unit) {
    double mmS2 = unit == Acceleration.Unit.MM_S2 ? value : value * MM_PER_IN;
    return to -> to == Acceleration.Unit.MM_S2 ? mmS2 : mmS2 / MM_PER_IN;
  }

  /** Rejects an empty text and unbalanced parentheses, brackets or quotes. */
  private static class Builder implements ExpressionBuilder {
    private final StringBuilder text = new StringBuilder();

    @Override
    public ExpressionBuilder append(String expressionPart) {
      text.append(expressionPart);
      return this;
    }

    /**
     * Only quotes and the nesting of parentheses and brackets are checked here, so a text such as
     * "x +" or an unknown name still builds; PolyScope parses the expression as script and rejects
     * such text with InvalidExpressionException.
     */
    @Override
    public Expression build() throws InvalidExpressionException {
      String expression = text.toString();
      if (expression.trim().isEmpty()) {
        throw new InvalidExpressionException("The expression is empty");
      }
      Deque<Character> open = new ArrayDeque<>();
      boolean inQuotes = false;
      for (char c : expression.toCharArray()) {
        if (c == '"') {
          inQuotes = !inQuotes;
        } else if (!inQuotes && (c == '(' || c == '[')) {
          open.push(c);
        } else if (!inQuotes && (c == ')' || c == ']')) {
          char expected = c == ')' ? '(' : '[';
          if (open.isEmpty() || open.pop() != expected) {
            throw new InvalidExpressionException("Unbalanced " + (c == ')' ? "parentheses" : "brackets") + " in " + expression);
          }
        }
      }
      if (inQuotes) {
        throw new InvalidExpressionException("Unbalanced quotes in " + expression);
      }
      if (!open.isEmpty()) {
        throw new InvalidExpressionException("Unbalanced " + (open.peek() == '(' ? "parentheses" : "brackets") + " in " + expression);
      }
      return new Expression() {
        @Override
        public String toString() {
          return expression;
        }
      };
    }
  }
}
