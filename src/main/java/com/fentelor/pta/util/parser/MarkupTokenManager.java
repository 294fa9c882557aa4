/*
 * Splits a character stream into tokens for a tag-based markup grammar, moving among five lexical
 * modes that lexStateNames calls DEFAULT, TAG, ATTLIST, ATTRVAL and ATTCOMM. getNextToken marks a
 * token start and calls the entry matcher for curLexState. It then backs the stream up to the
 * longest accepted match, builds the token, and takes the next mode from jjnewLexState; kinds
 * outside validTokenMask are consumed without being returned. Fixed strings and the mode-1
 * keywords go through chains of switch methods that carry the still-possible kinds as bit sets.
 * Runs of text, names, values and comments go through small automata that share stateSet,
 * stateRounds and round, and all matchers report through curChar, matchedKind and matchedPos.
 */
package com.fentelor.pta.util.parser;

public class MarkupTokenManager implements TokenManager {

    public java.io.PrintStream debugStream = System.out;

    public void setDebugStream(java.io.PrintStream ds)
    {
        debugStream = ds;
    }


    /**
     * Picks the comment-mode automaton state to resume from when a literal match stops early. At
     * position 0, with bit 0x200000 of the second word (kind 85, that is 64 + 21) still a
     * candidate, the '-' already read can go on as comment text in state 2. Any other case returns
     * -1, which falls to the default branch of the automaton switch, so nothing continues.
     */
    private final int stopStringLiteralDfa(int pos, long active0, long active1)
    {
        switch (pos)
        {
            case 0:
                if ((active1 & 0x200000L) != 0L)
                    return 2;
                return -1;
            default :
                return -1;
        }
    }

    /**
     * Resumes the comment automaton one character past pos, from the state stopStringLiteralDfa
     * picks. The caller must already have the next character in curChar.
     */
    private final int startNfa(int pos, long active0, long active1)
    {
        return moveCommentNfa(stopStringLiteralDfa(pos, active0, active1), pos + 1);
    }


    /**
     * Records a finished literal match of the given kind ending at pos and returns pos + 1, the
     * number of characters consumed. getNextToken compares that count with matchedPos to decide
     * how far to back up. No further character is read, so the match is final.
     */
    private final int stopAtPos(int pos, int kind)
    {
        matchedKind = kind;
        matchedPos = pos;
        return pos + 1;
    }

    private final int stopAtPosAndMove(int pos, int kind, int nextState)
    {
        matchedKind = kind;
        matchedPos = pos;
        try
        {
            curChar = inputStream.readChar();
        }
        catch (java.io.IOException e)
        {
            return pos + 1;
        }
        return moveCommentNfa(nextState, pos + 1);
    }

    /**
     * Entry for lex state 4. A leading '-' (45) may start the two-character "--" that leaves this
     * mode, so it goes to the literal matcher. Any other first character runs the automaton from
     * state 1 at position 0, where it becomes comment text of kind 83.
     */
    private final int moveFromAttCommStart()
    {
        switch (curChar)
        {

            case 45:
                // 0x200000 in the second word marks kind 85, the "--" literal, as the only
                // candidate.
                return moveAfterDash(0x200000L);

            default :
                return moveCommentNfa(1, 0);
        }
    }

    /**
     * Reads the character after a '-' in comment mode. A second '-' with kind 85 live ends "--" as
     * kind 85 at position 1; jjnewLexState sends 85 to state 2 and validTokenMask leaves it out,
     * so getNextToken drops it and continues in state 2. Any other character lets the first '-'
     * fall back into the comment automaton through startNfa.
     */
    private final int moveAfterDash(long active1)
    {
        try
        {
            curChar = inputStream.readChar();
        }
        catch (java.io.IOException e)
        {
            // At end of input the method reports one character consumed; the state computed here
            // is not passed on and no kind is recorded.
            stopStringLiteralDfa(0, 0L, active1);
            return 1;
        }
        switch (curChar)
        {
            case 45:
                if ((active1 & 0x200000L) != 0L)
                    return stopAtPos(1, 85);
                break;
            default:
                { // If no match, fallback to zero state
                    return startNfa(0, 0L, active1);
                }
        }
        return startNfa(0, 0L, active1);
    }

    /**
     * Appends state to the set for the next character unless it was already added in this round.
     * stateRounds[state] holds the round of its last addition, so comparing it with round removes
     * duplicates in constant time without clearing the array between characters.
     */
    private final void addState(int state)
    {
        if (stateRounds[state] != round)
        {
            stateSet[stateSetCount++] = state;
            stateRounds[state] = round;
        }
    }

    /**
     * Appends stateSequence[start..end] inclusive, without the round check that addState makes.
     * The do-while runs at least once, so start must not be greater than end. With stateSequence
     * {2, 3, 1, 2, 4, 5}, addStateRange(0, 1) appends states 2 and 3.
     */
    private final void addStateRange(int start, int end)
    {
        do
        {
            stateSet[stateSetCount++] = stateSequence[start];
        } while(start++ != end);
    }

    /**
     * Adds both states with the round check. It is used where one character both keeps a body
     * going and allows the closing character next.
     */
    private final void addTwoStates(int state1, int state2)
    {
        addState(state1);
        addState(state2);
    }

    private final void addStatesRange(int start, int end)
    {
        do
        {
            addState(stateSequence[start]);
        } while(start++ != end);
    }

    private final void addStatePairAt(int index)
    {
        addState(stateSequence[index]);
        addState(stateSequence[index + 1]);
    }

    /**
     * Runs the comment-mode automaton (states 0-2) from start, with curChar already holding the
     * character at position pos, and returns one past the last position examined. The live states
     * sit in one half of stateSet while the next character's states are written into the other
     * half, and the halves swap after each character. When any state accepts in a round, the
     * lowest accepted kind is stored as matchedKind at pos. Later rounds overwrite earlier ones,
     * so the longest match wins and ties at one length go to the smaller kind.
     */
    private final int moveCommentNfa(int start, int pos)
    {
        int startsAt = 0;
        // The first round writes from index 3 while reading the single start state at index 0;
        // curStateIndex counts down from 1 to startsAt.
        stateSetCount = 3;
        int curStateIndex = 1;
        stateSet[0] = start;
        // 0x7FFFFFFF means no kind has accepted at this position yet; every real kind is smaller,
        // so each "newKind > k" test keeps the minimum.
        int newKind = 0x7FFFFFFF;
        while (true)
        {
            // Each new character starts a new round, which makes every stateRounds mark stale at
            // once. Before round overflows, resetRounds rewinds it to its lowest value and sets
            // every mark below that.
            if (++round == 0x7FFFFFFF)
                resetRounds();
            // For codes below 64 the test bit is 1L << curChar, so each long constant acts as the
            // set of accepted character codes.
            if (curChar < 64)
            {
                long arrayUnifier = 1L << curChar;
                do
                {
                    switch (stateSet[--curStateIndex])
                    {

                        // State 0 is comment text after its first character: every character the
                        // mask admits extends kind 83 and keeps state 0.
                        case 0:
                            if ((~0x200000000000L & arrayUnifier) == 0L)
                                break;
                            if (newKind > 83)
                                newKind = 83;
                            addState(0);
                            break;

                        // State 1 is the first comment character. ~0x200000000000L admits every
                        // code below 64 except 45 ('-'), so a '-' fails the mask and is sent to
                        // state 2 by the else branch instead of producing kind 83.
                        case 1:
                            if ((~0x200000000000L & arrayUnifier) != 0L)
                            {
                                if (newKind > 83)
                                    newKind = 83;
                                addState(0);
                                break;
                            }
                            else if (curChar == 45)
                                addState(2);
                            break;

                        // State 2 extends kind 84 on any code below 64 other than '-'.
                        case 2:
                            if ((~0x200000000000L & arrayUnifier) == 0L)
                                break;
                            if (newKind > 84)
                                newKind = 84;
                            addState(2);
                            break;

                        default:
                            break;
                    }
                } while(curStateIndex != startsAt);
            }
            else if (curChar < 128)
            {
                // Codes 64-127 test bit curChar & 077, the low six bits; for example 'A' (65)
                // tests bit 1. In this mode states 0 and 1 take every such character without a
                // mask.
                long arrayUnifier = 1L << (curChar & 077);
                do
                {
                    switch (stateSet[--curStateIndex])
                    {

                        case 0:
                        case 1:
                            if (newKind > 83)
                                newKind = 83;
                            addState(0);
                            break;

                        case 2:
                            if (newKind > 84)
                                newKind = 84;
                            // State 2 re-adds itself directly, without the round check in
                            // addState.
                            stateSet[stateSetCount++] = 2;
                            break;

                        default:
                            break;
                    }
                } while(curStateIndex != startsAt);
            }
            else
            {
                // For codes 128 and up, hiByte is bits 6-7 of the low byte and selects a word of
                // highCharMask. With {0, 0, -1, -1} a character passes only when its low byte is
                // 128-255: 0x00E9 gives hiByte 3 and passes, while 0x0141 gives low byte 0x41,
                // hiByte 1, and fails.
                int hiByte = (curChar & 0xff) >> 6;
                long arrayUnifier = 1L << (curChar & 077);
                do
                {
                    switch (stateSet[--curStateIndex])
                    {


                        case 0:
                        case 1:
                            if ((highCharMask[hiByte] & arrayUnifier) == 0L)
                                break;
                            if (newKind > 83)
                                newKind = 83;
                            addState(0);
                            break;

                        case 2:
                            if ((highCharMask[hiByte] & arrayUnifier) == 0L)
                                break;
                            if (newKind > 84)
                                newKind = 84;
                            stateSet[stateSetCount++] = 2;
                            break;

                        default:
                            break;
                    }
                } while(curStateIndex != startsAt);
            }
            // Stores this round's best kind as the match so far, ending at pos; a later round that
            // accepts overwrites it, which yields the longest match.
            if (newKind != 0x7FFFFFFF)
            {
                matchedKind = newKind;
                matchedPos = pos;
                newKind = 0x7FFFFFFF;
            }
            ++pos;
            // Swaps the halves. curStateIndex becomes the end of the states just written,
            // stateSetCount restarts at the old read base, and startsAt becomes 3 minus that base;
            // if nothing was written, curStateIndex equals the new startsAt and the scan ends.
            // Example: in the first round startsAt is 0 and one state written at index 3 leaves
            // stateSetCount at 4. The swap then gives curStateIndex 4, stateSetCount 0 and
            // startsAt 3, so the next round reads index 3 and writes from 0.
            if ((curStateIndex = stateSetCount) == (startsAt = 3 - (stateSetCount = startsAt)))
                return pos;
            try
            {
                curChar = inputStream.readChar();
            }
            catch (java.io.IOException e)
            {
                // End of input stops the scan; any match already recorded stands, and pos counts
                // the characters read.
                return pos;
            }
        }
    }

    /**
     * Used after a '<' that did not become "</". When kind 3 or 4 (bits 0x8 and 0x10, together
     * 0x18) is still a candidate at position 0, automaton state 1 may continue with a '<!'
     * construct; otherwise it returns -1.
     */
    private final int stopTagLiteralDfa(int pos, long active0)
    {
        switch (pos)
        {
            case 0:
                if ((active0 & 0x18L) != 0L)
                    return 1;
                return -1;
            default :
                return -1;
        }
    }

    /**
     * Resumes the lex-state-0 automaton one position past pos from the state stopTagLiteralDfa
     * chooses; curChar must already hold that character.
     */
    private final int startTagNfa(int pos, long active0)
    {
        return moveTagNfa(stopTagLiteralDfa(pos, active0), pos + 1);
    }


    private final int startTagNfaAtPos(int pos, int kind, int nextState)
    {
        matchedKind = kind;
        matchedPos = pos;
        try
        {
            curChar = inputStream.readChar();
        }
        catch (java.io.IOException e)
        {
            return pos + 1;
        }
        return moveTagNfa(nextState, pos + 1);
    }

    /**
     * Entry for lex state 0. A '<' (60) goes to moveFromTagOpen, which looks for a longer form.
     * Any other character runs the automaton from state 4, which covers text and whitespace runs.
     */
    private final int moveFromTagStart()
    {
        switch (curChar)
        {
            case 60:
                // Kind 3 is set before reading further, so a '<' at the end of input, or followed
                // by anything other than '/' or a complete '<!' construct, still ends as the
                // one-character token "<" at matchedPos 0.
                matchedKind = 3;
                return moveFromTagOpen(0x10L);

            default :
                return moveTagNfa(4, 0);
        }
    }

    /**
     * Reads the character after '<'. A '/' (47) with kind 4 live ends the literal "</" (kind 4,
     * two characters). Any other character resumes the automaton in state 1, which only '!' (33)
     * continues. Example: for "<a" the automaton takes no state on 'a' and returns 2, so
     * getNextToken backs up one character. The token is "<" (kind 3), and 'a' is read again in
     * state 1, the mode both kinds 3 and 4 switch to.
     */
    private final int moveFromTagOpen(long active0)
    {
        try
        {
            curChar = inputStream.readChar();
        }
        catch (java.io.IOException e)
        {
            // At end of input the kind 3 recorded by moveFromTagStart stands, one character long.
            stopTagLiteralDfa(0, active0);
            return 1;
        }
        switch (curChar)
        {
            case 47:
                if ((active0 & 0x10L) != 0L)
                    return stopAtPos(1, 4);
                break;
            default:
                { // If no match, fallback to zero state
                    return startTagNfa(0, active0);
                }
        }
        return startTagNfa(0, active0);
    }

    /**
     * Runs the lex-state-0 automaton over states 0-5, with the same double-buffered longest-match
     * scheme as moveCommentNfa but halves of 6 slots. States 0 (kind 1) and 4/5 (kind 5) cover
     * runs of characters, and states 1-3 recognise a '<!' ... '>' construct as kind 2.
     * jjnewLexState keeps the mode for kinds 1, 2 and 5, and validTokenMask drops kinds 1 and 2,
     * so of these only kind 5 reaches the caller.
     */
    private final int moveTagNfa(int start, int pos)
    {
        int startsAt = 0;
        // The first round writes from index 6 while the start state is read from index 0.
        stateSetCount = 6;
        int curStateIndex = 1;
        stateSet[0] = start;
        int newKind = 0x7FFFFFFF;
        while (true)
        {
            if (++round == 0x7FFFFFFF)
                resetRounds();
            if (curChar < 64)
            {
                long arrayUnifier = 1L << curChar;
                do
                {
                    switch (stateSet[--curStateIndex])
                    {

                        // State 0 extends kind 1 for characters in mask 0x100002600L and keeps
                        // itself.
                        case 0:
                            if ((0x100002600L & arrayUnifier) == 0L)
                                break;
                            if (newKind > 1)
                                newKind = 1;
                            addState(0);
                            break;

                        // State 1 follows '<'. Only '!' opens the body, adding state 2 (body) and
                        // state 3 (ready to close on the next character).
                        case 1:
                            if (curChar == 33)
                                addTwoStates(2, 3);
                            break;

                        // The body mask clears only bit 62, the code of '>', so the body stops at
                        // the first '>' and state 3 turns that character into the end of kind 2.
                        case 2:
                            if ((0xbfffffffffffffffL & arrayUnifier) != 0L)
                                addTwoStates(2, 3);
                            break;

                        // State 3 accepts kind 2 on '>' (62) but adds no state, so the construct
                        // ends there.
                        case 3:
                            if (curChar == 62 && newKind > 2)
                                newKind = 2;
                            break;

                        // State 4 handles the first character of a token in this mode. The text
                        // mask clears only bit 60, the code of '<', so any other code below 64
                        // starts text (kind 5, state 5), and '<' instead adds state 1. The
                        // separate whitespace test lets one character start both runs. A character
                        // in both masks records kind 1 for that position, as the smaller kind,
                        // while state 5 keeps running, so a longer text run later replaces it with
                        // kind 5.
                        case 4:
                            if ((0xefffffffffffffffL & arrayUnifier) != 0L)
                            {
                                if (newKind > 5)
                                    newKind = 5;
                                addState(5);
                            }
                            else if (curChar == 60)
                                stateSet[stateSetCount++] = 1;
                            if ((0x100002600L & arrayUnifier) != 0L)
                            {
                                if (newKind > 1)
                                    newKind = 1;
                                addState(0);
                            }
                            break;

                        case 5:
                            if ((0xefffffffffffffffL & arrayUnifier) == 0L)
                                break;
                            if (newKind > 5)
                                newKind = 5;
                            addState(5);
                            break;

                        default:
                            break;
                    }
                } while(curStateIndex != startsAt);
            }
            else if (curChar < 128)
            {
                long arrayUnifier = 1L << (curChar & 077);
                do
                {
                    switch (stateSet[--curStateIndex])
                    {

                        // Codes 64-127 all continue the body: addStateRange(0, 1) appends states 2
                        // and 3 from stateSequence.
                        case 2:
                            addStateRange(0, 1);
                            break;

                        // Every code 64-127 is text, both at the start and inside a run.
                        case 4:
                        case 5:
                            if (newKind > 5)
                                newKind = 5;
                            addState(5);
                            break;

                        default:
                            break;
                    }
                } while(curStateIndex != startsAt);
            }
            else
            {
                // High characters are tested against highCharMask as in moveCommentNfa; only the
                // body and text states take them.
                int hiByte = (curChar & 0xff) >> 6;
                long arrayUnifier = 1L << (curChar & 077);
                do
                {
                    switch (stateSet[--curStateIndex])
                    {

                        case 2:
                            if ((highCharMask[hiByte] & arrayUnifier) != 0L)
                                addStateRange(0, 1);
                            break;

                        case 4:
                        case 5:
                            if ((highCharMask[hiByte] & arrayUnifier) == 0L)
                                break;
                            if (newKind > 5)
                                newKind = 5;
                            addState(5);
                            break;

                        default:
                            break;
                    }
                } while(curStateIndex != startsAt);
            }
            if (newKind != 0x7FFFFFFF)
            {
                matchedKind = newKind;
                matchedPos = pos;
                newKind = 0x7FFFFFFF;
            }
            ++pos;
            // Same half swap as in moveCommentNfa, with halves starting at indices 0 and 6.
            if ((curStateIndex = stateSetCount) == (startsAt = 6 - (stateSetCount = startsAt)))
                return pos;
            try
            {
                curChar = inputStream.readChar();
            }
            catch (java.io.IOException e)
            {
                return pos;
            }
        }
    }

    /**
     * Handles a lone '-' in lex state 2. With kind 75 (bit 0x800 of the second word, 64 + 11)
     * still live, the '-' is recorded as kind 81, a name, and automaton state 2 may extend it.
     * matchedPos stays 0 from getNextToken, so the recorded name is one character long.
     */
    private final int stopAttlistDfa(int pos, long active0, long active1)
    {
        switch (pos)
        {
            case 0:
                if ((active1 & 0x800L) != 0L)
                {
                    matchedKind = 81;
                    return 2;
                }
                return -1;
            default :
                return -1;
        }
    }

    private final int startAttlistNfa(int pos, long active0, long active1)
    {
        return moveAttlistNfa(stopAttlistDfa(pos, active0, active1), pos + 1);
    }


    /**
     * Records kind at pos as a finished match, then reads one more character and runs the
     * automaton from nextState so that a longer token can replace it. At end of input the recorded
     * match stands, with pos + 1 characters read.
     */
    private final int startAttlistNfaAtPos(int pos, int kind, int nextState)
    {
        matchedKind = kind;
        matchedPos = pos;
        try
        {
            curChar = inputStream.readChar();
        }
        catch (java.io.IOException e)
        {
            return pos + 1;
        }
        return moveAttlistNfa(nextState, pos + 1);
    }

    /**
     * Entry for lex state 2. '=' (61) is kind 77, which switches to state 3, and '>' (62) is kind
     * 76, which switches back to state 0; each is one character long. A '-' may begin "--", and
     * anything else runs the attribute automaton from state 0.
     */
    private final int moveFromAttlistStart()
    {
        switch (curChar)
        {
            case 45:
                // 0x800 in the second word marks kind 75, the "--" literal, as the candidate.
                return moveFromAttlistDash(0x800L);

            case 61:
                return stopAtPos(0, 77);

            case 62:
                return stopAtPos(0, 76);

            default :
                return moveAttlistNfa(0, 0);
        }
    }

    /**
     * Reads the second character after '-'. For "--", kind 75 is recorded at position 1 (it is not
     * returned and switches to state 4), but scanning continues from state 2. As a result, "--"
     * directly followed by name characters becomes one kind 81 token instead. Any other character
     * falls back: the '-' alone becomes kind 81 and the automaton goes on from state 2 at position
     * 1.
     */
    private final int moveFromAttlistDash(long active1)
    {
        try
        {
            curChar = inputStream.readChar();
        }
        catch (java.io.IOException e)
        {
            // At end of input stopAttlistDfa records the single '-' as kind 81, one character
            // long.
            stopAttlistDfa(0, 0L, active1);
            return 1;
        }
        switch (curChar)
        {
            case 45:
                if ((active1 & 0x800L) != 0L)
                    return startAttlistNfaAtPos(1, 75, 2);
                break;
            default:
                { // If no match, fallback to zero state
                    return startAttlistNfa(0, 0L, active1);
                }
        }
        return startAttlistNfa(0, 0L, active1);
    }

    /**
     * Runs the attribute-list automaton over states 0-2 with halves of 3 slots. State 0 takes
     * whitespace or the start of a name, and state 2 continues a name as kind 81, which
     * jjnewLexState leaves in this mode.
     */
    private final int moveAttlistNfa(int start, int pos)
    {
        int startsAt = 0;
        stateSetCount = 3;
        int curStateIndex = 1;
        stateSet[0] = start;
        int newKind = 0x7FFFFFFF;
        while (true)
        {
            if (++round == 0x7FFFFFFF)
                resetRounds();
            if (curChar < 64)
            {
                long arrayUnifier = 1L << curChar;
                do
                {
                    switch (stateSet[--curStateIndex])
                    {

                        case 0:
                            // Whitespace in state 0 records kind 74 but adds no state, so each
                            // whitespace character is a separate token, skipped by validTokenMask.
                            // Below 64, only characters in the smaller mask 0x600000000000L can
                            // begin a name.
                            if ((0x100002600L & arrayUnifier) != 0L)
                            {
                                if (newKind > 74)
                                    newKind = 74;
                                break;
                            }
                            else if ((0x600000000000L & arrayUnifier) != 0L)
                            {
                                if (newKind > 81)
                                    newKind = 81;
                                addState(2);
                            }
                            break;

                        case 1:
                            if ((0x600000000000L & arrayUnifier) == 0L)
                                break;
                            if (newKind > 81)
                                newKind = 81;
                            addState(2);
                            break;

                        // State 2 continues a name with the wider mask 0x3ff600000000000L; it is
                        // reached from the second name character on, or right after a leading '-'.
                        case 2:
                            if ((0x3ff600000000000L & arrayUnifier) == 0L)
                                break;
                            if (newKind > 81)
                                newKind = 81;
                            addState(2);
                            break;

                        default:
                            break;
                    }
                } while(curStateIndex != startsAt);
            }
            else if (curChar < 128)
            {
                long arrayUnifier = 1L << (curChar & 077);
                do
                {
                    switch (stateSet[--curStateIndex])
                    {
                        // Codes 64-127 start or continue a name only when they are in the mask.
                        case 0:
                        case 2:
                            if ((0x7fffffe87fffffeL & arrayUnifier) == 0L)
                                break;
                            if (newKind > 81)
                                newKind = 81;
                            addState(2);
                            break;
                        default:
                            break;
                    }
                } while(curStateIndex != startsAt);
            }
            else
            {
                // For codes 128 and above no state accepts, so a name ends before such a character
                // and the match so far stands.
                int hiByte = (curChar & 0xff) >> 6;
                long arrayUnifier = 1L << (curChar & 077);
                do
                {
                    switch (stateSet[--curStateIndex])
                    {
                        case 0:
                            break;
                        case 2:
                            break;
                        default:
                            break;
                    }
                } while(curStateIndex != startsAt);
            }
            if (newKind != 0x7FFFFFFF)
            {
                matchedKind = newKind;
                matchedPos = pos;
                newKind = 0x7FFFFFFF;
            }
            ++pos;
            // Same half swap, with halves starting at indices 0 and 3.
            if ((curStateIndex = stateSetCount) == (startsAt = 3 - (stateSetCount = startsAt)))
                return pos;
            try
            {
                curChar = inputStream.readChar();
            }
            catch (java.io.IOException e)
            {
                return pos;
            }
        }
    }

    /**
     * Entry for lex state 3: runs the value automaton from state 0 at position 0.
     */
    private final int moveFromAttrValStart()
    {
        return moveAttrValNfa(0, 0);
    }

    /**
     * Runs the value automaton over states 0-6: a bare run (state 6), or a quoted string in single
     * quotes (states 1-2) or double quotes (states 4-5). All three forms are kind 82, which
     * jjnewLexState sends back to state 2. A quoted form ends at the first matching quote, because
     * each body mask leaves that quote out. Example: for 'ab' the opening quote adds states 1 and
     * 2, each letter re-adds them, and the closing quote (39) lets state 2 accept kind 82 at
     * position 3. The scan returns 4, so nothing is backed up.
     */
    private final int moveAttrValNfa(int start, int pos)
    {
        int startsAt = 0;
        stateSetCount = 7;
        int curStateIndex = 1;
        stateSet[0] = start;
        int newKind = 0x7FFFFFFF;
        while (true)
        {
            if (++round == 0x7FFFFFFF)
                resetRounds();
            if (curChar < 64)
            {
                long arrayUnifier = 1L << curChar;
                do
                {
                    switch (stateSet[--curStateIndex])
                    {

                        // A character in the bare-value mask starts an unquoted value in state 6.
                        // Both quotes fail that mask, as these else branches show: a double quote
                        // (34) or single quote (39) opens a quoted value by adding the body state
                        // and the closing state together.
                        case 0:
                            if ((0xbfffff7affffd9ffL & arrayUnifier) != 0L)
                            {
                                if (newKind > 82)
                                    newKind = 82;
                                addState(6);
                            }
                            else if (curChar == 34)
                                addTwoStates(4, 5);
                            else if (curChar == 39)
                                addTwoStates(1, 2);
                            break;
                        // ~0x8000000000L clears only bit 39, the single quote, so every other code
                        // below 64 keeps the single-quoted body and the chance to close on the
                        // next character.
                        case 1:
                            if ((~0x8000000000L & arrayUnifier) != 0L)
                                addTwoStates(1, 2);
                            break;

                        // State 2 accepts kind 82 on a single quote but adds nothing, so the value
                        // ends at that quote.
                        case 2:
                            if (curChar == 39 && newKind > 82)
                                newKind = 82;
                            break;

                        case 3:
                            if (curChar == 34)
                                addTwoStates(4, 5);
                            break;

                        case 4:
                            // ~0x400000000L clears only bit 34, the double quote, so every other
                            // code below 64 keeps the double-quoted body going.
                            if ((~0x400000000L & arrayUnifier) != 0L)
                                addTwoStates(4, 5);
                            break;

                        case 5:
                            if (curChar == 34 && newKind > 82)
                                newKind = 82;
                            break;

                        // State 6 extends a bare value for as long as its characters fit the same
                        // mask as state 0.
                        case 6:
                            if ((0xbfffff7affffd9ffL & arrayUnifier) == 0L)
                                break;
                            if (newKind > 82)
                                newKind = 82;
                            addState(6);
                            break;

                        default:
                            break;
                    }
                } while(curStateIndex != startsAt);
            }
            else if (curChar < 128)
            {
                long arrayUnifier = 1L << (curChar & 077);
                do
                {
                    switch (stateSet[--curStateIndex])
                    {

                        // Every code 64-127 is allowed in a bare value.
                        case 0:
                        case 6:
                            if (newKind > 82)
                                newKind = 82;
                            addState(6);
                            break;

                        // Inside single quotes every code 64-127 continues: stateSequence[2..3]
                        // gives states 1 and 2.
                        case 1:
                            addStateRange(2, 3);
                            break;

                        // Inside double quotes, stateSequence[4..5] gives states 4 and 5.
                        case 4:
                            addStateRange(4, 5);
                            break;

                        default:
                            break;
                    }
                } while(curStateIndex != startsAt);
            }
            else
            {
                int hiByte = (curChar & 0xff) >> 6;
                long arrayUnifier = 1L << (curChar & 077);
                do
                {
                    switch (stateSet[--curStateIndex])
                    {

                        case 0:
                        case 6:
                            if ((highCharMask[hiByte] & arrayUnifier) == 0L)
                                break;
                            if (newKind > 82)
                                newKind = 82;
                            addState(6);
                            break;

                        case 1:
                            if ((highCharMask[hiByte] & arrayUnifier) != 0L)
                                addStateRange(2, 3);
                            break;

                        case 4:
                            if ((highCharMask[hiByte] & arrayUnifier) != 0L)
                                addStateRange(4, 5);
                            break;

                        default:
                            break;
                    }
                } while(curStateIndex != startsAt);
            }
            if (newKind != 0x7FFFFFFF)
            {
                matchedKind = newKind;
                matchedPos = pos;
                newKind = 0x7FFFFFFF;
            }
            ++pos;
            // Same half swap, with halves starting at indices 0 and 7; seven states use the full
            // width of stateSet (2 * 7).
            if ((curStateIndex = stateSetCount) == (startsAt = 7 - (stateSetCount = startsAt)))
                return pos;
            try
            {
                curChar = inputStream.readChar();
            }
            catch (java.io.IOException e)
            {
                return pos;
            }
        }
    }

    /**
     * Entry for lex state 1: matches keywords letter by letter, ignoring case. Candidate kind k
     * below 64 is bit k of active0, and kind 64 + j is bit j of active1 (for example 0x40000000L,
     * bit 30, completes as kind 30). Each stage narrows the sets by the next character and usually
     * returns at once on a complete keyword. Letters that set matchedKind here (kinds 6, 10, 39,
     * 51, 71) give a one-letter match at position 0. Any other first character returns 1 with no
     * kind, and getNextToken then throws TokenMgrError.
     */
    private final int matchKeyword()
    {
        switch (curChar)
        {

            case 65:
                matchedKind = 6;
                return matchKeywordSuffix(0x380L, 0L);

            case 66:
                matchedKind = 10;
                return matchKeywordSuffix(0x1f800L, 0L);

            // Letters that record no one-letter kind only pass candidates on; if nothing longer
            // fits, no kind is recorded for them.
            case 67:
                return matchKeywordSuffix(1966080L, 0L);

            case 68:
                return matchKeywordSuffix(132120576L, 0L);

            case 69:
                return matchKeywordSuffix(134217728L, 0L);

            case 70:
                return matchKeywordSuffix(805306368L, 0L);
            case 72:
                return matchKeywordSuffix(548682072064L, 0L);

            case 73:
                matchedKind = 39;
                return matchKeywordSuffix(7696581394432L, 0L);

            case 75:
                return matchKeywordSuffix(8796093022208L, 0L);

            case 76:
                return matchKeywordSuffix(52776558133248L, 0L);

            case 77:
                return matchKeywordSuffix(492581209243648L, 0L);

            case 79:
                return matchKeywordSuffix(1688849860263936L, 0L);

            case 80:
                matchedKind = 51;
                return matchKeywordSuffix(31525197391593472L, 0L);

            // -36028797018963968L equals -(2^55), whose two's-complement form sets bits 55-63, so
            // kinds 55 to 63 are the candidates after this letter.
            case 83:
                return matchKeywordSuffix(-36028797018963968L, 0L);
            case 84:
                // Candidates here are only in the second word: 0x7f is kinds 64-70.
                return matchKeywordSuffix(0L, 0x7fL);

            case 85:
                matchedKind = 71;
                return matchKeywordSuffix(0L, 0x100L);

            case 86:
                return matchKeywordSuffix(0L, 0x200L);

            // Lower-case letters repeat the upper-case branches with the same masks and kinds,
            // which makes keyword matching case-insensitive.
            case 97:
                matchedKind = 6;
                return matchKeywordSuffix(0x380L, 0L);

            case 98:
                matchedKind = 10;
                return matchKeywordSuffix(0x1f800L, 0L);

            case 99:
                return matchKeywordSuffix(1966080L, 0L);

            case 100:
                return matchKeywordSuffix(132120576L, 0L);

            case 101:
                return matchKeywordSuffix(134217728L, 0L);

            case 102:
                return matchKeywordSuffix(805306368L, 0L);
            case 104:
                return matchKeywordSuffix(548682072064L, 0L);

            case 105:
                matchedKind = 39;
                return matchKeywordSuffix(7696581394432L, 0L);

            case 107:
                return matchKeywordSuffix(8796093022208L, 0L);

            case 108:
                return matchKeywordSuffix(52776558133248L, 0L);

            case 109:
                return matchKeywordSuffix(492581209243648L, 0L);

            case 111:
                return matchKeywordSuffix(1688849860263936L, 0L);

            case 112:
                matchedKind = 51;
                return matchKeywordSuffix(31525197391593472L, 0L);

            case 115:
                return matchKeywordSuffix(-36028797018963968L, 0L);
            case 116:
                return matchKeywordSuffix(0L, 0x7fL);

            case 117:
                matchedKind = 71;
                return matchKeywordSuffix(0L, 0x100L);

            case 118:
                return matchKeywordSuffix(0L, 0x200L);

            default :
                return 1;
        }
    }

    /**
     * Matches the second character. The digits '1'-'6' (49-54) complete kinds 30-35 only if the
     * first letter left them as candidates. A letter either completes a two-character kind or
     * passes on the set of kinds that may follow it to matchKeywordSecond. It returns 1 at end of
     * input and 2 when the character fits nothing; getNextToken backs up from these counts to just
     * after any shorter match already recorded.
     */
    private final int matchKeywordSuffix(long active0, long active1)
    {
        try
        {
            curChar = inputStream.readChar();
        }
        catch (java.io.IOException e)
        {
            return 1;
        }
        switch (curChar)
        {

            case 49:
                if ((active0 & 0x40000000L) != 0L)
                    return stopAtPos(1, 30);
                break;

            case 50:
                if ((active0 & 0x80000000L) != 0L)
                    return stopAtPos(1, 31);
                break;

            case 51:
                if ((active0 & 0x100000000L) != 0L)
                    return stopAtPos(1, 32);
                break;

            case 52:
                if ((active0 & 0x200000000L) != 0L)
                    return stopAtPos(1, 33);
                break;

            case 53:
                if ((active0 & 0x400000000L) != 0L)
                    return stopAtPos(1, 34);
                break;

            case 54:
                if ((active0 & 0x800000000L) != 0L)
                    return stopAtPos(1, 35);
                break;

            case 65:
                return matchKeywordSecond(active0, 40602765390649344L, active1, 0x201L);

            case 66:
                return matchKeywordSecond(active0, 8796093022208L, active1, 0x0L);

            case 67:
                return matchKeywordSecond(active0, 0x100000000000000L, active1, 0L);

            // Example: 'A' then 'D' arrives with active0 0x380. Bit 0x200000 (kind 21) is not in
            // it and active1 is 0, so matchKeywordSecond narrows 0x380 to 0x80, which leaves only
            // kind 7, completed later by matchKeywordSixth.
            case 68:
                if ((active0 & 0x200000L) != 0L)
                    return stopAtPos(1, 21);
                if ((active1 & 0x2L) != 0L)
                    return stopAtPos(1, 65);
                return matchKeywordSecond(active0, 0x80L, active1, 0x0L);

            case 69:
                return matchKeywordSecond(active0, 144537469260660736L, active1, 0x4L);

            case 70:
                return matchKeywordSecond(active0, 0x400000L, active1, 0L);

            case 72:
                if ((active1 & 0x8L) != 0L)
                    return stopAtPos(1, 67);
                break;

            // Kind 44 is recorded at position 1 if it is a candidate, but the scan continues in
            // case a longer keyword also fits; if none does, getNextToken backs up to after the
            // second character.
            case 73:
                if ((active0 & 0x100000000000L) != 0L)
                {
                    matchedKind = 44;
                    matchedPos = 1;
                }
                return matchKeywordSecond(active0, 35184397787136L, active1, 0x10L);

            // Several kinds can complete on this letter; the tests run in order and the first live
            // one is returned.
            case 76:
                if ((active0 & 0x2000000L) != 0L)
                    return stopAtPos(1, 25);
                if ((active0 & 0x2000000000000L) != 0L)
                    return stopAtPos(1, 49);
                if ((active1 & 0x100L) != 0L)
                    return stopAtPos(1, 72);
                return matchKeywordSecond(active0, 0x4000L, active1, 0L);

            case 77:
                if ((active0 & 0x8000000L) != 0L)
                    return stopAtPos(1, 27);
                return matchKeywordSecond(active0, 288231475663339520L, active1, 0L);

            case 78:
                return matchKeywordSecond(active0, 0x20000000000L, active1, 0L);

            case 79:
                return matchKeywordSecond(active0, 806387712L, active1, 0L);

            case 80:
                return matchKeywordSecond(active0, 1125899906842880L, active1, 0L);

            case 82:
                if ((active0 & 0x10000L) != 0L)
                    return stopAtPos(1, 16);
                if ((active0 & 0x2000000000L) != 0L)
                    return stopAtPos(1, 37);
                if ((active1 & 0x20L) != 0L)
                    return stopAtPos(1, 69);
                return matchKeywordSecond(active0, 27021597764223488L, active1, 0L);

            case 83:
                return matchKeywordSecond(active0, 0x40000000000L, active1, 0L);

            case 84:
                if ((active0 & 0x4000000L) != 0L)
                    return stopAtPos(1, 26);
                if ((active1 & 0x40L) != 0L)
                    return stopAtPos(1, 70);
                return matchKeywordSecond(active0, 4035225541001871360L, active1, 0x0L);

            case 85:
                return matchKeywordSecond(active0, 0xc000000000000000L, active1, 0L);

            case 97:
                return matchKeywordSecond(active0, 40602765390649344L, active1, 0x201L);

            case 98:
                return matchKeywordSecond(active0, 8796093022208L, active1, 0x0L);

            case 99:
                return matchKeywordSecond(active0, 0x100000000000000L, active1, 0L);

            case 100:
                if ((active0 & 0x200000L) != 0L)
                    return stopAtPos(1, 21);
                if ((active1 & 0x2L) != 0L)
                    return stopAtPos(1, 65);
                return matchKeywordSecond(active0, 0x80L, active1, 0x0L);

            case 101:
                return matchKeywordSecond(active0, 144537469260660736L, active1, 0x4L);

            case 102:
                return matchKeywordSecond(active0, 0x400000L, active1, 0L);

            case 104:
                if ((active1 & 0x8L) != 0L)
                    return stopAtPos(1, 67);
                break;

            case 105:
                if ((active0 & 0x100000000000L) != 0L)
                {
                    matchedKind = 44;
                    matchedPos = 1;
                }
                return matchKeywordSecond(active0, 35184397787136L, active1, 0x10L);

            case 108:
                if ((active0 & 0x2000000L) != 0L)
                    return stopAtPos(1, 25);
                if ((active0 & 0x2000000000000L) != 0L)
                    return stopAtPos(1, 49);
                if ((active1 & 0x100L) != 0L)
                    return stopAtPos(1, 72);
                return matchKeywordSecond(active0, 0x4000L, active1, 0L);

            case 109:
                if ((active0 & 0x8000000L) != 0L)
                    return stopAtPos(1, 27);
                return matchKeywordSecond(active0, 288231475663339520L, active1, 0L);

            case 110:
                return matchKeywordSecond(active0, 0x20000000000L, active1, 0L);

            case 111:
                return matchKeywordSecond(active0, 806387712L, active1, 0L);

            case 112:
                return matchKeywordSecond(active0, 1125899906842880L, active1, 0L);

            case 114:
                if ((active0 & 0x10000L) != 0L)
                    return stopAtPos(1, 16);
                if ((active0 & 0x2000000000L) != 0L)
                    return stopAtPos(1, 37);
                if ((active1 & 0x20L) != 0L)
                    return stopAtPos(1, 69);
                return matchKeywordSecond(active0, 27021597764223488L, active1, 0L);

            case 115:
                return matchKeywordSecond(active0, 0x40000000000L, active1, 0L);

            case 116:
                if ((active0 & 0x4000000L) != 0L)
                    return stopAtPos(1, 26);
                if ((active1 & 0x40L) != 0L)
                    return stopAtPos(1, 70);
                return matchKeywordSecond(active0, 4035225541001871360L, active1, 0x0L);

            case 117:
                return matchKeywordSecond(active0, 0xc000000000000000L, active1, 0L);

            default:
                return 2;
        }
        return 2;
    }

    /**
     * Matches the third character. It first intersects the caller's candidates (old0, old1) with
     * those the previous character allows (active0, active1). If none survive it returns 2 without
     * reading, so the third character is not consumed. Otherwise it reads the next character and
     * either completes a three-character kind or narrows again.
     */
    private final int matchKeywordSecond(long old0, long active0, long old1, long active1)
    {
        // Both words are narrowed in one expression; the OR is zero only when both are empty.
        if (((active0 &= old0) | (active1 &= old1)) == 0L)
            return 2;
        try
        {
            curChar = inputStream.readChar();
        }
        catch (java.io.IOException e)
        {
            return 2;
        }
        switch (curChar)
        {

            case 65:
                return matchKeywordThird(active0, 288230444871188480L, active1, 0L);

            case 66:
                if ((active0 & 0x4000000000000000L) != 0L)
                    return stopAtPos(2, 62);
                return matchKeywordThird(active0, 0L, active1, 0x1L);

            case 68:
                if ((active0 & 0x80000000000L) != 0L)
                    return stopAtPos(2, 43);
                return matchKeywordThird(active0, 1081472L, active1, 0L);

            case 69:
                if ((active0 & 0x20000000000000L) != 0L)
                    return stopAtPos(2, 53);
                return matchKeywordThird(active0, 0x200L, active1, 0L);

            // If neither three-character kind is live, the switch falls through to return 3, and
            // getNextToken backs up to any shorter match recorded earlier.
            case 71:
                if ((active0 & 0x2000L) != 0L)
                    return stopAtPos(2, 13);
                else if ((active0 & 0x10000000000L) != 0L)
                    return stopAtPos(2, 40);
                break;

            case 73:
                return matchKeywordThird(active0, 0x40000000000L, active1, 0L);

            case 76:
                return matchKeywordThird(active0, 0x200000000000000L, active1, 0L);

            case 77:
                return matchKeywordThird(active0, 36029071896870912L, active1, 0L);

            case 78:
                if ((active0 & 0x400000L) != 0L)
                    return stopAtPos(2, 22);
                return matchKeywordThird(active0, 175922129141760L, active1, 0L);

            case 79:
                return matchKeywordThird(active0, 18014398509498368L, active1, 0L);

            case 80:
                if ((active0 & 0x400000000000L) != 0L)
                    return stopAtPos(2, 46);
                else if ((active0 & 0x8000000000000000L) != 0L)
                    return stopAtPos(2, 63);
                return matchKeywordThird(active0, 2199023386880L, active1, 0L);

            // Bit 0x200 of the second word is kind 73 (64 + 9).
            case 82:
                if ((active0 & 0x800000L) != 0L)
                    return stopAtPos(2, 23);
                else if ((active1 & 0x200L) != 0L)
                    return stopAtPos(2, 73);
                return matchKeywordThird(active0, 1805943451112439808L, active1, 0L);

            case 83:
                return matchKeywordThird(active0, 0x1800L, active1, 0L);

            case 84:
                return matchKeywordThird(active0, 1407374884077568L, active1, 0x10L);

            case 86:
                if ((active0 & 0x1000000L) != 0L)
                    return stopAtPos(2, 24);
                break;

            case 88:
                return matchKeywordThird(active0, 0L, active1, 0x4L);

            case 89:
                return matchKeywordThird(active0, 0x2000000000000000L, active1, 0L);

            case 97:
                return matchKeywordThird(active0, 288230444871188480L, active1, 0L);

            case 98:
                if ((active0 & 0x4000000000000000L) != 0L)
                    return stopAtPos(2, 62);
                return matchKeywordThird(active0, 0L, active1, 0x1L);

            case 100:
                if ((active0 & 0x80000000000L) != 0L)
                    return stopAtPos(2, 43);
                return matchKeywordThird(active0, 1081472L, active1, 0L);

            case 101:
                if ((active0 & 0x20000000000000L) != 0L)
                    return stopAtPos(2, 53);
                return matchKeywordThird(active0, 0x200L, active1, 0L);

            case 103:
                if ((active0 & 0x2000L) != 0L)
                    return stopAtPos(2, 13);
                else if ((active0 & 0x10000000000L) != 0L)
                    return stopAtPos(2, 40);
                break;

            case 105:
                return matchKeywordThird(active0, 0x40000000000L, active1, 0L);

            case 108:
                return matchKeywordThird(active0, 0x200000000000000L, active1, 0L);

            case 109:
                return matchKeywordThird(active0, 36029071896870912L, active1, 0L);

            case 110:
                if ((active0 & 0x400000L) != 0L)
                    return stopAtPos(2, 22);
                return matchKeywordThird(active0, 175922129141760L, active1, 0L);

            case 111:
                return matchKeywordThird(active0, 18014398509498368L, active1, 0L);

            case 112:
                if ((active0 & 0x400000000000L) != 0L)
                    return stopAtPos(2, 46);
                else if ((active0 & 0x8000000000000000L) != 0L)
                    return stopAtPos(2, 63);
                return matchKeywordThird(active0, 2199023386880L, active1, 0L);

            case 114:
                if ((active0 & 0x800000L) != 0L)
                    return stopAtPos(2, 23);
                else if ((active1 & 0x200L) != 0L)
                    return stopAtPos(2, 73);
                return matchKeywordThird(active0, 1805943451112439808L, active1, 0L);

            case 115:
                return matchKeywordThird(active0, 0x1800L, active1, 0L);

            case 116:
                return matchKeywordThird(active0, 1407374884077568L, active1, 0x10L);

            case 118:
                if ((active0 & 0x1000000L) != 0L)
                    return stopAtPos(2, 24);
                break;

            case 120:
                return matchKeywordThird(active0, 0L, active1, 0x4L);

            case 121:
                return matchKeywordThird(active0, 0x2000000000000000L, active1, 0L);

            default:
                return 3;
        }
        return 3;
    }

    /**
     * Matches the fourth character with the same narrowing; it returns 3 when no candidate is left
     * or no branch fits.
     */
    private final int matchKeywordThird(long old0, long active0, long old1, long active1)
    {
        if (((active0 &= old0) | (active1 &= old1)) == 0L)
            return 3;
        try
        {
            curChar = inputStream.readChar();
        }
        catch (java.io.IOException e)
        {
            return 3;
        }
        switch (curChar)
        {

            case 65:
                if ((active0 & 0x200L) != 0L)
                    return stopAtPos(3, 9);
                else if ((active0 & 0x1000000000000L) != 0L)
                    return stopAtPos(3, 48);
                return matchKeywordFourth(active0, 0x10000000000000L, active1, 0L);

            case 67:
                return matchKeywordFourth(active0, 0x4000L, active1, 0L);

            case 68:
                if ((active0 & 0x1000000000L) != 0L)
                    return stopAtPos(3, 36);
                break;

            // Kind 11 is recorded at position 3 and the scan goes on for a longer keyword. Because
            // the else-if chain stops there, kinds 19 and 20 are not tested when kind 11 is a
            // candidate.
            case 69:
                if ((active0 & 0x800L) != 0L)
                {
                    matchedKind = 11;
                    matchedPos = 3;
                }
                else if ((active0 & 0x80000L) != 0L)
                    return stopAtPos(3, 19);
                else if ((active0 & 0x100000L) != 0L)
                    return stopAtPos(3, 20);
                return matchKeywordFourth(active0, 144115188075859968L, active1, 0L);

            case 73:
                return matchKeywordFourth(active0, 649644246248194048L, active1, 0L);

            case 75:
                if ((active0 & 0x200000000000L) != 0L)
                    return stopAtPos(3, 45);
                break;

            case 76:
                if ((active0 & 0x4000000000L) != 0L)
                    return stopAtPos(3, 38);
                // 17 in the second word keeps bits 0 and 4, kinds 64 and 68, which
                // matchKeywordFourth completes on 'E'.
                return matchKeywordFourth(active0, 2594073385365405952L, active1, 17L);

            case 77:
                if ((active0 & 0x20000000L) != 0L)
                    return stopAtPos(3, 29);
                return matchKeywordFourth(active0, 18014398509481984L, active1, 0L);

            case 78:
                return matchKeywordFourth(active0, 0x40000000000L, active1, 0L);

            case 79:
                return matchKeywordFourth(active0, 0x1000000000000000L, active1, 0L);

            case 80:
                if ((active0 & 0x80000000000000L) != 0L)
                    return stopAtPos(3, 55);
                break;

            case 82:
                return matchKeywordFourth(active0, 0x80L, active1, 0L);

            case 84:
                if ((active0 & 0x10000000L) != 0L)
                    return stopAtPos(3, 28);
                // Bit 4 of the second word keeps kind 66 alive. It passes through the 65, 82 and
                // 69 branches of the next three stages and completes in the 65 branch of
                // matchKeywordSeventh, at position 7.
                return matchKeywordFourth(active0, 393216L, active1, 4L);

            case 85:
                if ((active0 & 0x800000000000L) != 0L)
                    return stopAtPos(3, 47);
                return matchKeywordFourth(active0, 2199023255552L, active1, 0L);

            case 89:
                if ((active0 & 0x8000L) != 0L)
                    return stopAtPos(3, 15);
                break;

            case 97:
                if ((active0 & 0x200L) != 0L)
                    return stopAtPos(3, 9);
                else if ((active0 & 0x1000000000000L) != 0L)
                    return stopAtPos(3, 48);
                return matchKeywordFourth(active0, 0x10000000000000L, active1, 0L);

            case 99:
                return matchKeywordFourth(active0, 0x4000L, active1, 0L);

            case 100:
                if ((active0 & 0x1000000000L) != 0L)
                    return stopAtPos(3, 36);
                break;

            case 101:
                if ((active0 & 0x800L) != 0L)
                {
                    matchedKind = 11;
                    matchedPos = 3;
                }
                else if ((active0 & 0x80000L) != 0L)
                    return stopAtPos(3, 19);
                else if ((active0 & 0x100000L) != 0L)
                    return stopAtPos(3, 20);
                return matchKeywordFourth(active0, 144115188075859968L, active1, 0L);

            case 105:
                return matchKeywordFourth(active0, 649644246248194048L, active1, 0L);

            case 107:
                if ((active0 & 0x200000000000L) != 0L)
                    return stopAtPos(3, 45);
                break;

            case 108:
                if ((active0 & 0x4000000000L) != 0L)
                    return stopAtPos(3, 38);
                return matchKeywordFourth(active0, 2594073385365405952L, active1, 17L);

            case 109:
                if ((active0 & 0x20000000L) != 0L)
                    return stopAtPos(3, 29);
                return matchKeywordFourth(active0, 18014398509481984L, active1, 0L);

            case 110:
                return matchKeywordFourth(active0, 0x40000000000L, active1, 0L);

            case 111:
                return matchKeywordFourth(active0, 0x1000000000000000L, active1, 0L);

            case 112:
                if ((active0 & 0x80000000000000L) != 0L)
                    return stopAtPos(3, 55);
                break;

            case 114:
                return matchKeywordFourth(active0, 0x80L, active1, 0L);

            case 116:
                if ((active0 & 0x10000000L) != 0L)
                    return stopAtPos(3, 28);
                return matchKeywordFourth(active0, 393216L, active1, 4L);

            case 117:
                if ((active0 & 0x800000000000L) != 0L)
                    return stopAtPos(3, 47);
                return matchKeywordFourth(active0, 2199023255552L, active1, 0L);

            case 121:
                if ((active0 & 0x8000L) != 0L)
                    return stopAtPos(3, 15);
                break;

            default:
                return 4;
        }
        return 4;
    }

    /**
     * Matches the fifth character; it returns 4 when no candidate is left or nothing fits.
     */
    private final int matchKeywordFourth(long old0, long active0, long old1, long active1)
    {
        if (((active0 &= old0) | (active1 &= old1)) == 0L)
            return 4;
        try
        {
            curChar = inputStream.readChar();
        }
        catch (java.io.IOException e)
        {
            return 4;
        }
        switch (curChar)
        {

            case 65:
                return matchKeywordFifth(active0, 0L, active1, 0x4L);

            case 67:
                return matchKeywordFifth(active0, 0x200000000000000L, active1, 0L);

            case 68:
                return matchKeywordFifth(active0, 0x40000000000L, active1, 0L);

            case 69:
                if ((active0 & 0x2000000000000000L) != 0L)
                    return stopAtPos(4, 61);
                else if ((active1 & 0x1L) != 0L)
                    return stopAtPos(4, 64);
                else if ((active1 & 0x10L) != 0L)
                    return stopAtPos(4, 68);
                return matchKeywordFifth(active0, 262528L, active1, 0L);

            case 70:
                return matchKeywordFifth(active0, 0x1000L, active1, 0L);

            case 73:
                return matchKeywordFifth(active0, 0x20000L, active1, 0L);

            case 75:
                return matchKeywordFifth(active0, 576460752303439872L, active1, 0L);

            case 76:
                if ((active0 & 0x400000000000000L) != 0L)
                    return stopAtPos(4, 58);
                break;

            case 77:
                if ((active0 & 0x10000000000000L) != 0L)
                    return stopAtPos(4, 52);
                break;

            case 78:
                return matchKeywordFifth(active0, 0x1000000000000000L, active1, 0L);

            case 79:
                return matchKeywordFifth(active0, 1125899906842624L, active1, 0L);

            case 80:
                return matchKeywordFifth(active0, 90071992547409920L, active1, 0L);

            case 84:
                if ((active0 & 0x20000000000L) != 0L)
                    return stopAtPos(4, 41);
                break;

            case 97:
                return matchKeywordFifth(active0, 0L, active1, 0x4L);

            case 99:
                return matchKeywordFifth(active0, 0x200000000000000L, active1, 0L);

            case 100:
                return matchKeywordFifth(active0, 0x40000000000L, active1, 0L);

            case 101:
                if ((active0 & 0x2000000000000000L) != 0L)
                    return stopAtPos(4, 61);
                else if ((active1 & 0x1L) != 0L)
                    return stopAtPos(4, 64);
                else if ((active1 & 0x10L) != 0L)
                    return stopAtPos(4, 68);
                return matchKeywordFifth(active0, 262528L, active1, 0L);

            case 102:
                return matchKeywordFifth(active0, 0x1000L, active1, 0L);

            case 105:
                return matchKeywordFifth(active0, 0x20000L, active1, 0L);

            case 107:
                return matchKeywordFifth(active0, 576460752303439872L, active1, 0L);

            case 108:
                if ((active0 & 0x400000000000000L) != 0L)
                    return stopAtPos(4, 58);
                break;

            case 109:
                if ((active0 & 0x10000000000000L) != 0L)
                    return stopAtPos(4, 52);
                break;

            case 110:
                return matchKeywordFifth(active0, 0x1000000000000000L, active1, 0L);

            case 111:
                return matchKeywordFifth(active0, 1125899906842624L, active1, 0L);

            case 112:
                return matchKeywordFifth(active0, 90071992547409920L, active1, 0L);

            case 116:
                if ((active0 & 0x20000000000L) != 0L)
                    return stopAtPos(4, 41);
                break;

            default:
                return 5;
        }
        return 5;
    }

    /**
     * Matches the sixth character; the four kinds tested under 'T' all end at position 5, and the
     * first live one is returned.
     */
    private final int matchKeywordFifth(long old0, long active0, long old1, long active1)
    {
        if (((active0 &= old0) | (active1 &= old1)) == 0L)
            return 5;
        try
        {
            curChar = inputStream.readChar();
        }
        catch (java.io.IOException e)
        {
            return 5;
        }
        switch (curChar)
        {

            case 69:
                if ((active0 & 0x800000000000000L) != 0L)
                    return stopAtPos(5, 59);
                return matchKeywordSixth(active0, 0x40000000000L, active1, 0L);

            case 71:
                if ((active0 & 0x1000000000000000L) != 0L)
                    return stopAtPos(5, 60);
                break;

            case 78:
                if ((active0 & 0x4000000000000L) != 0L)
                    return stopAtPos(5, 50);
                break;

            case 79:
                return matchKeywordSixth(active0, 0x21000L, active1, 0L);

            case 81:
                return matchKeywordSixth(active0, 0x4000L, active1, 0L);

            case 82:
                if ((active0 & 0x40000L) != 0L)
                    return stopAtPos(5, 18);
                return matchKeywordSixth(active0, 0L, active1, 0x4L);

            case 83:
                return matchKeywordSixth(active0, 0x80L, active1, 0L);

            case 84:
                if ((active0 & 0x100L) != 0L)
                    return stopAtPos(5, 8);
                else if ((active0 & 0x40000000000000L) != 0L)
                    return stopAtPos(5, 54);
                else if ((active0 & 0x100000000000000L) != 0L)
                    return stopAtPos(5, 56);
                else if ((active0 & 0x200000000000000L) != 0L)
                    return stopAtPos(5, 57);
                break;

            case 101:
                if ((active0 & 0x800000000000000L) != 0L)
                    return stopAtPos(5, 59);
                return matchKeywordSixth(active0, 0x40000000000L, active1, 0L);

            case 103:
                if ((active0 & 0x1000000000000000L) != 0L)
                    return stopAtPos(5, 60);
                break;

            case 110:
                if ((active0 & 0x4000000000000L) != 0L)
                    return stopAtPos(5, 50);
                break;

            case 111:
                return matchKeywordSixth(active0, 0x21000L, active1, 0L);

            case 113:
                return matchKeywordSixth(active0, 0x4000L, active1, 0L);

            case 114:
                if ((active0 & 0x40000L) != 0L)
                    return stopAtPos(5, 18);
                return matchKeywordSixth(active0, 0L, active1, 0x4L);

            case 115:
                return matchKeywordSixth(active0, 0x80L, active1, 0L);

            case 116:
                if ((active0 & 0x100L) != 0L)
                    return stopAtPos(5, 8);
                else if ((active0 & 0x40000000000000L) != 0L)
                    return stopAtPos(5, 54);
                else if ((active0 & 0x100000000000000L) != 0L)
                    return stopAtPos(5, 56);
                else if ((active0 & 0x200000000000000L) != 0L)
                    return stopAtPos(5, 57);
                break;

            default:
                return 6;
        }
        return 6;
    }

    /**
     * Matches the seventh character; it returns 6 when the candidates have run out before reading.
     */
    private final int matchKeywordSixth(long old0, long active0, long old1, long active1)
    {
        if (((active0 &= old0) | (active1 &= old1)) == 0L)
            return 6;
        try
        {
            curChar = inputStream.readChar();
        }
        catch (java.io.IOException e)
        {
            return 6;
        }
        switch (curChar)
        {

            case 69:
                return matchKeywordSeventh(active0, 0L, active1, 0x4L);

            case 78:
                if ((active0 & 0x20000L) != 0L)
                    return stopAtPos(6, 17);
                return matchKeywordSeventh(active0, 0x1000L, active1, 0L);

            case 83:
                if ((active0 & 0x80L) != 0L)
                    return stopAtPos(6, 7);
                break;

            case 85:
                return matchKeywordSeventh(active0, 0x4000L, active1, 0L);

            case 88:
                if ((active0 & 0x40000000000L) != 0L)
                    return stopAtPos(6, 42);
                break;

            case 101:
                return matchKeywordSeventh(active0, 0L, active1, 0x4L);

            case 110:
                if ((active0 & 0x20000L) != 0L)
                    return stopAtPos(6, 17);
                return matchKeywordSeventh(active0, 0x1000L, active1, 0L);

            case 115:
                if ((active0 & 0x80L) != 0L)
                    return stopAtPos(6, 7);
                break;

            case 117:
                return matchKeywordSeventh(active0, 0x4000L, active1, 0L);

            case 120:
                if ((active0 & 0x40000000000L) != 0L)
                    return stopAtPos(6, 42);
                break;

            default:
                return 7;
        }
        return 7;
    }

    /**
     * Matches the eighth character. Only kinds 12, 14 and 66 reach this stage, and kind 14 needs
     * two more characters.
     */
    private final int matchKeywordSeventh(long old0, long active0, long old1, long active1)
    {
        if (((active0 &= old0) | (active1 &= old1)) == 0L)
            return 7;
        try
        {
            curChar = inputStream.readChar();
        }
        catch (java.io.IOException e)
        {
            return 7;
        }
        switch (curChar)
        {

            case 65:
                if ((active1 & 0x4L) != 0L)
                    return stopAtPos(7, 66);
                break;

            case 79:
                return matchKeywordEighth(active0, 0x4000L, active1, 0L);

            case 84:
                if ((active0 & 0x1000L) != 0L)
                    return stopAtPos(7, 12);
                break;

            case 97:
                if ((active1 & 0x4L) != 0L)
                    return stopAtPos(7, 66);
                break;

            case 111:
                return matchKeywordEighth(active0, 0x4000L, active1, 0L);

            case 116:
                if ((active0 & 0x1000L) != 0L)
                    return stopAtPos(7, 12);
                break;

            default:
                return 8;
        }
        return 8;
    }

    /**
     * Matches the ninth character. Only kind 14 can remain, so a 'T' passes it to the last stage
     * and anything else ends at 9; every branch returns.
     */
    private final int matchKeywordEighth(long old0, long active0, long old1, long active1)
    {
        if (((active0 &= old0) | (active1 &= old1)) == 0L)
            return 8;
        try
        {
            curChar = inputStream.readChar();
        }
        catch (java.io.IOException e)
        {
            return 8;
        }
        switch (curChar)
        {

            case 84:
                return matchKeywordNinth(active0, 0x4000L);

            case 116:
                return matchKeywordNinth(active0, 0x4000L);

            default:
                return 9;
        }
    }

    /**
     * Matches the tenth character. An 'E' completes kind 14 at position 9. Otherwise 10 characters
     * have been read, and getNextToken backs up to any shorter match.
     */
    private final int matchKeywordNinth(long old0, long active0)
    {
        if ((active0 &= old0) == 0L)
            return 9;
        try
        {
            curChar = inputStream.readChar();
        }
        catch (java.io.IOException e)
        {
            return 9;
        }
        switch (curChar)
        {

            case 69:
                if ((active0 & 0x4000L) != 0L)
                    return stopAtPos(9, 14);
                break;

            case 101:
                if ((active0 & 0x4000L) != 0L)
                    return stopAtPos(9, 14);
                break;

            default:
                return 10;
        }
        return 10;
    }

    /**
     * Indexed by bits 6-7 of a character's low byte. Words 2 and 3 are all ones, so exactly the
     * characters whose low byte is 128-255 pass, whatever bit the low six bits select.
     */
    static final long[] highCharMask = { 0L, 0L, -1L, -1L, };
    /**
     * State lists appended by addStateRange: indices 0-1 give {2, 3}, 2-3 give {1, 2}, and 4-5
     * give {4, 5}.
     */
    static final int[] stateSequence = { 2, 3, 1, 2, 4, 5, };
    /**
     * Source of all characters. getNextToken marks token starts and backs up in it, and makeToken
     * takes positions from it, plus the text for kinds without a fixed image.
     */
    private CharStream inputStream;
    /**
     * One mark per automaton state, sized for the largest automaton here (7 states): the round in
     * which addState last added that state.
     */
    private final int[] stateRounds = new int[7];
    /**
     * Two halves of 7 slots: the states being read for the current character and the states
     * collected for the next one.
     */
    private final int[] stateSet = new int[2 * 7];
    /**
     * The most recently read character, shared by every matcher. Each matcher expects it to hold
     * the character at its starting position, and every read overwrites it.
     */
    protected char curChar;

    /**
     * Points the manager at a new stream and returns to the default lex state. Resetting the
     * rounds means no mark left from the previous stream can make a state look already added.
     */
    public void ReInit(CharStream stream)
    {
        stateSetCount = 0;
        matchedPos = 0;
        curLexState = defaultLexState;
        inputStream = stream;
        resetRounds();
    }

    /**
     * Sets round to -0x7fffffff and every mark to 0x80000000 (Integer.MIN_VALUE), which is below
     * any round value reached afterwards, so addState sees every state as not yet added.
     */
    private final void resetRounds()
    {
        round = -0x7fffffff;
        for(int i = 7; i-- > 0;)
            stateRounds[i] = 0x80000000;
    }

    /**
     * Starts in lex state 0 from the field initialisers. round and the marks start at 0, and each
     * scan increments round before use, so the first round is 1 and no state looks added.
     */
    public MarkupTokenManager(CharStream stream)
    {
        inputStream = stream;
    }

    /**
     * Starts in the given lex state; SwitchTo throws TokenMgrError for values outside 0-4.
     */
    public MarkupTokenManager(CharStream stream, int lexState)
    {
        this(stream);
        SwitchTo(lexState);
    }

    public void ReInit(CharStream stream, int lexState)
    {
        ReInit(stream);
        SwitchTo(lexState);
    }

    /**
     * Lex state for the next token, an index into lexStateNames; getNextToken changes it from
     * jjnewLexState.
     */
    int curLexState = 0;
    int defaultLexState = 0;
    /**
     * Next write slot in stateSet during an automaton scan.
     */
    int stateSetCount;
    /**
     * Round counter, incremented once per character in automaton scans and compared with
     * stateRounds.
     */
    int round;
    /**
     * Zero-based offset from the token start of the last character of the best match so far.
     */
    int matchedPos;
    /**
     * Kind of the best match so far; 0x7FFFFFFF means none.
     */
    int matchedKind;

    /**
     * Accepts 0-4, the indices of lexStateNames; any other value throws with error code 2 and
     * leaves the state unchanged.
     */
    public void SwitchTo(int lexState)
    {
        if (lexState >= 5 || lexState < 0)
            throw new TokenMgrError("Error: Ignoring invalid lexical state : " + lexState + ". State unchanged.", 2);
        curLexState = lexState;
    }

	/**
	 * Builds the token for matchedKind. It uses the fixed image from jjstrLiteralImages when there
	 * is one, otherwise the matched text from the stream, and takes begin and end positions from
	 * the stream. getNextToken calls it only after backing the stream up to the end of the match,
	 * so the text and end position cover just the match.
	 */
	private final Token makeToken()
	{
		Token t = Token.newToken(matchedKind);
		t.kind = matchedKind;
		String im = jjstrLiteralImages[matchedKind];
		t.image = (im == null) ? inputStream.GetImage() : im;
		t.beginLine = inputStream.getBeginLine();
		t.beginColumn = inputStream.getBeginColumn();
		t.endLine = inputStream.getEndLine();
		t.endColumn = inputStream.getEndColumn();
		return t;
	}

	/**
	 * Fixed text per kind: index 0 is the empty image of the end-of-input token, 3 is "<", 4 is
	 * "</", 76 is ">" and 77 is "="; kinds with null take their text from the input.
	 */
	public static final String[] jjstrLiteralImages = {
		"", null, null, "<", "</", null, null, null, null, null,
		null, null, null, null, null, null, null, null, null, null,
		null, null, null, null, null, null, null, null, null, null,
		null, null, null, null, null, null, null, null, null, null,
		null, null, null, null, null, null, null, null, null, null,
		null, null, null, null, null, null, null, null, null, null,
		null, null, null, null, null, null, null, null, null, null,
		null, null, null, null, null, null, ">", "=", null, null,
		null, null, null, null, null, null,
	};
	/**
	 * Names of lex states 0-4, in the order getNextToken dispatches on curLexState.
	 */
	public static final String[] lexStateNames = {
		"DEFAULT",
		"TAG",
		"ATTLIST",
		"ATTRVAL",
		"ATTCOMM",
	};
	/**
	 * Lex state to switch to after each kind, or -1 for no change. Kinds 3 and 4 ("<" and "</") go
	 * to 1, and kinds 6-73 from the keyword matcher go to 2. Kind 75 goes to 4, 76 (">") back to
	 * 0, 77 ("=") to 3, and 82 and 85 return to 2.
	 */
	public static final int[] jjnewLexState = {
		-1, -1, -1, 1, 1, -1, 2, 2, 2, 2,
		2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
		2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
		2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
		2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
		2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
		2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
		2, 2, 2, 2, -1, 4, 0, 3, -1, -1,
		-1, -1, 2, -1, -1, 2,
	};
	/**
	 * Bit k of word k >> 6 says whether kind k is returned to the caller. -7L clears bits 1 and 2,
	 * so kinds 1 and 2 are matched but skipped. In the second word, 0x633FF (406527) leaves out
	 * kinds 74, 75, 83, 84 and 85, so attribute whitespace, the "--" literals and comment text are
	 * consumed without producing tokens.
	 */
	static final long[] validTokenMask = {
		-7L, 406527L,
	};
	static final long[] specialTokenMask = {
		6L, 3673088L,
	};

    /**
     * Returns the next token whose kind validTokenMask allows, looping past the others. Each pass
     * marks a token start and resets the match, runs the entry matcher of the current lex state,
     * and backs the stream up to one past matchedPos. It then either returns the token or only
     * applies the kind's mode change. End of input before a token yields a kind-0 token; when no
     * kind matched, it throws TokenMgrError.
     */
    public final Token getNextToken()
    {
    Token specialToken = null;
    Token matchedToken;
    int curPos = 0;

        while (true) 
        {

            try
            {
                // An IOException here means the input has ended between tokens, which gives the
                // kind-0 token with its empty literal image.
                curChar = inputStream.BeginToken();
            }
            catch (java.io.IOException e)
            {
                matchedKind = 0;
                matchedToken = makeToken();
                return matchedToken;
            }

            switch (curLexState)
            {

                case 0:
                    // Each mode first resets matchedKind to the no-match marker and matchedPos to
                    // 0; the matchers only lower or overwrite these.
                    matchedKind = 0x7FFFFFFF;
                    matchedPos = 0;
                    curPos = moveFromTagStart();
                    break;

                // Mode 1 has no automaton: matchKeyword alone decides, and it returns a character
                // count even when nothing matched.
                case 1:
                    matchedKind = 0x7FFFFFFF;
                    matchedPos = 0;
                    curPos = matchKeyword();
                    break;

                case 2:
                    matchedKind = 0x7FFFFFFF;
                    matchedPos = 0;
                    curPos = moveFromAttlistStart();
                    break;

                case 3:
                    matchedKind = 0x7FFFFFFF;
                    matchedPos = 0;
                    curPos = moveFromAttrValStart();
                    break;

                case 4:
                    matchedKind = 0x7FFFFFFF;
                    matchedPos = 0;
                    curPos = moveFromAttCommStart();
            }

            // No matcher recorded a kind: leave the loop and report a lexical error.
            if (matchedKind == 0x7FFFFFFF)
                break;
            // Matchers may read past the accepted match, so curPos - matchedPos - 1 characters go
            // back. Example: "<a" in state 0 returns curPos 2 with matchedPos 0, so one character
            // is pushed back.
            if (matchedPos + 1 < curPos)
                inputStream.backup(curPos - matchedPos - 1);
            // matchedKind >> 6 picks the word and matchedKind & 077 the bit; for example, kind 76
            // tests bit 12 of word 1.
            if ((validTokenMask[matchedKind >> 6] & 1L << (matchedKind & 077)) != 0L)
            {
                matchedToken = makeToken();
                if (jjnewLexState[matchedKind] != -1)
                    curLexState = jjnewLexState[matchedKind];
                return matchedToken;
            }
            // Skipped kinds still change the mode; for example, "--" in comment mode (kind 85)
            // moves to state 2 without producing a token.
            if (jjnewLexState[matchedKind] != -1)
                curLexState = jjnewLexState[matchedKind];
        }
    // Error position starts at the end of the text read for the failed token.
    int error_line = inputStream.getEndLine();
    int error_column = inputStream.getEndColumn();
    String error_after = null;
    boolean EOFSeen = false;
    try
    {
        // Reads one character ahead and puts it back, only to learn whether the input has ended.
        inputStream.readChar();
        inputStream.backup(1);
    }
    catch (java.io.IOException e1)
    {
        EOFSeen = true;
        // error_after holds the text read so far only when more than one character was consumed.
        error_after = curPos > 1 ? inputStream.GetImage() : "";
        // At end of input the reported position moves past the last character: to column 0 of the
        // next line after a line feed (10) or carriage return (13), otherwise one column to the
        // right.
        if (curChar == 10 || curChar == 13)
        {
            error_line++;
            error_column = 0;
        }
        else
        {
            error_column++;
        }
    }
    if (!EOFSeen)
    {
        inputStream.backup(1);
        // Without end of input, the text before the offending character becomes error_after, again
        // only when more than one character was read.
        error_after = curPos > 1 ? inputStream.GetImage() : "";
    }
    // The error carries the end-of-input flag, the lex state, the position, the preceding text and
    // the offending character, with error code 0.
    throw new TokenMgrError(EOFSeen, curLexState, error_line, error_column, error_after, curChar, 0);
}


}
