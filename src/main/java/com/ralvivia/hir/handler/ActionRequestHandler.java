/*
 * Dispatches incoming action requests to per-command processors and replies to each through the
 * IRAP layer the request came in on. handleMessage reads the "name" field of the body stored under
 * m_handlerName and looks it up in the m_processors table, which the private constructor fills.
 * Each processor may call AhaManager for playback, station or rating commands. It builds any reply
 * content with TemplateManager, JsonManager or the current play status, wraps the result under
 * "actionResponse" and sends it. The single instance, its processor table and the reply-text map
 * are created once by getInstance, before any message is dispatched.
 */
package com.ralvivia.hir.handler;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ralvivia.hir.R;
import com.ralvivia.hir.irap.IIRAPProcessMessage;
import com.ralvivia.hir.irap.IRAPMessage;
import com.ralvivia.hir.irap.IRAPMessageHandlerBase;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hir.manager.JsonManager;
import com.ralvivia.hir.manager.TemplateManager;
import com.ralvivia.hir.manager.ViewManager;
import com.ralvivia.utils.JSONHelper;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclass of the base message handler that fills the inherited m_processors table and
 * m_handlerName, both of which handleMessage reads.
 */
public class ActionRequestHandler extends IRAPMessageHandlerBase
{
    /**
     * The shared instance, created on the first call to getInstance and null until then.
     */
    private static ActionRequestHandler m_instance;
    /**
     * Maps select ids 1001 to 1007 to fixed reply texts. It is filled in the constructor and read
     * only by the select processor when the first template id is 3.
     */
    private Map<Integer, String> m_replyMap = new HashMap<Integer, String>();

    /**
     * Toggles playback only when AhaManager reports a station player. Without one, no command
     * runs, yet the reply still says ok and carries whatever play status is available.
     */
    private IIRAPProcessMessage m_playPauseProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            if (AhaManager.getInstance().getStationPlayer() != null)
            {
                AhaManager.getInstance().playPause();
            }

            // LinkedHashMap keeps keys in insertion order, so the body lists name, statusCode,
            // returnList and playStatus in that order.
            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();
            Map<String, Object> actionResponseJson = new LinkedHashMap<String, Object>();
            actionResponseJson.put("name", "playPause");
            actionResponseJson.put("statusCode", "ok");
            Map<String, Object> playStatus = AhaManager.getInstance().getPlayStatusJson();
            // returnList and playStatus are added together or not at all. With a null status, the
            // reply holds only name and statusCode.
            if (playStatus != null)
            {
                actionResponseJson.put("returnList", JSONHelper.StringToJSONArray("[\"playStatus\"]"));
                actionResponseJson.put("playStatus", playStatus);
            }
            responseJson.put("actionResponse", actionResponseJson);

            // The second argument is the binary payload slot that getImage fills with image bytes;
            // here it is null, so only JSON is sent.
            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            // The reply goes back through the IRAP layer attached to the request message.
            msg.getIrapLayer().sendResponseMessage(responseMsg);
        }
    };

    /**
     * Same reply shape as playPause, but pauseCommand runs unconditionally, without checking for a
     * station player first.
     */
    private IIRAPProcessMessage m_pauseProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            AhaManager.getInstance().pauseCommand();

            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();
            Map<String, Object> actionResponseJson = new LinkedHashMap<String, Object>();
            actionResponseJson.put("name", "pause");
            actionResponseJson.put("statusCode", "ok");
            // The status is read only after pauseCommand has been called.
            Map<String, Object> playStatus = AhaManager.getInstance().getPlayStatusJson();
            if (playStatus != null)
            {
                actionResponseJson.put("returnList", JSONHelper.StringToJSONArray("[\"playStatus\"]"));
                actionResponseJson.put("playStatus", playStatus);
            }
            responseJson.put("actionResponse", actionResponseJson);

            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            msg.getIrapLayer().sendResponseMessage(responseMsg);
        }
    };

    /**
     * Mirror of the pause processor that calls playCommand and replies with the name play.
     */
    private IIRAPProcessMessage m_playProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            AhaManager.getInstance().playCommand();

            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();
            Map<String, Object> actionResponseJson = new LinkedHashMap<String, Object>();
            actionResponseJson.put("name", "play");
            actionResponseJson.put("statusCode", "ok");
            Map<String, Object> playStatus = AhaManager.getInstance().getPlayStatusJson();
            if (playStatus != null)
            {
                actionResponseJson.put("returnList", JSONHelper.StringToJSONArray("[\"playStatus\"]"));
                actionResponseJson.put("playStatus", playStatus);
            }
            responseJson.put("actionResponse", actionResponseJson);

            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            msg.getIrapLayer().sendResponseMessage(responseMsg);
        }
    };

    /**
     * Answers with template 4, built from the request's action body and placed under templateList.
     */
    private IIRAPProcessMessage m_getStationListProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            Map<String, Object> requestJson = msg.getJson();
            // The action body is looked up under the key returned by msg.getCommand() and handed
            // to the template builder unchanged.
            Map<String, Object> actionRequestJson = (Map<String, Object>) requestJson.get(msg.getCommand());

            Map<String, Object> actionResponseJson = new LinkedHashMap<String, Object>();
            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();
            actionResponseJson.put("name", "getStationList");
            actionResponseJson.put("statusCode", "ok");
            actionResponseJson.put("returnList", JSONHelper.StringToJSONArray("[\"templateList\"]"));
            actionResponseJson
                    .put("templateList", TemplateManager.getInstance().getTemplate(4, 0, actionRequestJson));
            responseJson.put("actionResponse", actionResponseJson);

            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            msg.getIrapLayer().sendResponseMessage(responseMsg);
        }
    };

    /**
     * Builds template (0, 2) from a fresh empty map rather than from the request, so nothing in
     * the request affects the result.
     */
    private IIRAPProcessMessage m_getRecentlyStationProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            Map<String, Object> actionResponseJson = new LinkedHashMap<String, Object>();
            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();
            actionResponseJson.put("name", "getRecentlyStation");
            actionResponseJson.put("statusCode", "ok");
            actionResponseJson.put("returnList", JSONHelper.StringToJSONArray("[\"template\"]"));
            actionResponseJson.put(
                    "template",
                    TemplateManager.getInstance().getTemplate(0, 2, new LinkedHashMap<String, Object>()));
            responseJson.put("actionResponse", actionResponseJson);

            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            msg.getIrapLayer().sendResponseMessage(responseMsg);
        }
    };

    /**
     * Chooses template 4 or 5 from the first entry of templateIdList and builds it from the action
     * body, which also carries the paging fields.
     */
    private IIRAPProcessMessage m_getListProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            Map<String, Object> requestJson = msg.getJson();

            Map<String, Object> actionResponseJson = new LinkedHashMap<String, Object>();
            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();

            Map<String, Object> actionRequestJson = (Map<String, Object>) requestJson.get(msg.getCommand());

            // templateIdList must be present in the action body. Its first two entries become id1
            // and id2.
            List<Object> templateArray = (List<Object>) actionRequestJson.get("templateIdList");

            int id1 = JSONHelper.getInt(templateArray, 0, 1);
            int id2 = JSONHelper.getInt(templateArray, 1, 1);

            actionResponseJson.put("name", "getList");
            actionResponseJson.put("statusCode", "ok");
            actionResponseJson.put("returnList", JSONHelper.StringToJSONArray("[\"templateList\"]"));
            // Only first ids 4 and 5 add a templateList. [4, 0] builds template 4, [5, 0] builds
            // template 5, and any other first id adds no templateList entry.
            if (id1 == 4)
            {
                actionResponseJson
                        .put("templateList", TemplateManager.getInstance().getTemplate(4, 0, actionRequestJson));
            }
            else if (id1 == 5)
            {
                actionResponseJson
                        .put("templateList", TemplateManager.getInstance().getTemplate(5, 0, actionRequestJson));
            }

            responseJson.put("actionResponse", actionResponseJson);

            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            msg.getIrapLayer().sendResponseMessage(responseMsg);
        }
    };

    /**
     * A status query only: no AhaManager command runs, and the current play status is returned
     * when one is available.
     */
    private IIRAPProcessMessage m_getPlayStatusProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();
            Map<String, Object> actionResponseJson = new LinkedHashMap<String, Object>();
            actionResponseJson.put("name", "getPlayStatus");
            actionResponseJson.put("statusCode", "ok");
            Map<String, Object> playStatus = AhaManager.getInstance().getPlayStatusJson();
            if (playStatus != null)
            {
                actionResponseJson.put("returnList", JSONHelper.StringToJSONArray("[\"playStatus\"]"));
                actionResponseJson.put("playStatus", playStatus);
            }
            responseJson.put("actionResponse", actionResponseJson);

            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            msg.getIrapLayer().sendResponseMessage(responseMsg);
        }
    };

    /**
     * Acts on a chosen list item by starting a station, starting content or posting a fixed reply
     * text, depending on the template ids. It then answers under the name select.
     */
    private IIRAPProcessMessage m_selectListItemProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            Map<String, Object> requestJson = msg.getJson();

            Map<String, Object> actionResponseJson = new LinkedHashMap<String, Object>();
            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();
            Map<String, Object> actionRequestJson = (Map<String, Object>) requestJson.get(msg.getCommand());

            List<Object> templateArray = (List<Object>) actionRequestJson.get("templateIdList");

            int id1 = JSONHelper.getInt(templateArray, 0, 1);
            int id2 = JSONHelper.getInt(templateArray, 1, 1);
            // The item id comes from the id field of the action body and is used both as the
            // station or content id and as the m_replyMap key.
            int selectId = JSONHelper.getInt(actionRequestJson, "id", 1);

            actionResponseJson.put("name", "select");
            actionResponseJson.put("statusCode", "ok");
            // The request's templateIdList is echoed back unchanged in the reply.
            actionResponseJson.put("templateIdList", templateArray);
            actionResponseJson.put("returnList", JSONHelper.StringToJSONArray("[\"template\"]"));
            // The conditions are tested in order, so id2 == 2 takes precedence. For example,
            // templateIdList [5, 2] plays a station, not content, because this branch matches
            // before id1 == 5 is checked.
            if (id1 == 4 || id2 == 2)
            {
                AhaManager.getInstance().playStationForId(selectId);
                // Template (1, 1) is built from the full request JSON, not just the action body,
                // and only after playStationForId has been called.
                Map<String, Object> templateJson = TemplateManager.getInstance().getTemplate(1, 1, msg.getJson());
                actionResponseJson.put("template", templateJson);
                // The view manager is cleared only after the new template has been stored in the
                // reply.
                ViewManager.getInstance().clear();
            }
            else if (id1 == 5)
            {
                // The content branch follows the station branch step for step, but calls
                // playContentForID.
                AhaManager.getInstance().playContentForID(selectId);
                Map<String, Object> templateJson = TemplateManager.getInstance().getTemplate(1, 1, msg.getJson());
                actionResponseJson.put("template", templateJson);
                ViewManager.getInstance().clear();
            }
            else if (id1 == 3)
            {
                // reply template
                String replyString = m_replyMap.get(new Integer(selectId));
                // For example, select id 1003 posts "Very good!". An id with no map entry yields
                // null, which is passed on as is. This branch adds no template to the reply.
                AhaManager.getInstance().postMessageToStation(replyString);
            }

            responseJson.put("actionResponse", actionResponseJson);

            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            msg.getIrapLayer().sendResponseMessage(responseMsg);
        }
    };

    /**
     * Answers return with template (1, 1), built from the full request JSON. No playback command
     * runs.
     */
    private IIRAPProcessMessage m_returnProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            Map<String, Object> requestJson = msg.getJson();

            Map<String, Object> actionResponseJson = new LinkedHashMap<String, Object>();
            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();

            Map<String, Object> actionRequestJson = (Map<String, Object>) requestJson.get(msg.getCommand());

            Map<String, Object> templateJson = TemplateManager.getInstance().getTemplate(1, 1, msg.getJson());

            actionResponseJson.put("name", "return");
            actionResponseJson.put("statusCode", "ok");
            actionResponseJson.put("returnList", JSONHelper.StringToJSONArray("[\"template\"]"));
            actionResponseJson.put("template", templateJson);
            responseJson.put("actionResponse", actionResponseJson);

            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            msg.getIrapLayer().sendResponseMessage(responseMsg);
        }
    };

    /**
     * Behaves exactly like the return processor except that the reply name is ok.
     */
    private IIRAPProcessMessage m_okProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            Map<String, Object> requestJson = msg.getJson();

            Map<String, Object> actionResponseJson = new LinkedHashMap<String, Object>();
            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();

            Map<String, Object> actionRequestJson = (Map<String, Object>) requestJson.get(msg.getCommand());

            Map<String, Object> templateJson = TemplateManager.getInstance().getTemplate(1, 1, msg.getJson());

            actionResponseJson.put("name", "ok");
            actionResponseJson.put("statusCode", "ok");
            actionResponseJson.put("returnList", JSONHelper.StringToJSONArray("[\"template\"]"));
            actionResponseJson.put("template", templateJson);
            responseJson.put("actionResponse", actionResponseJson);

            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            msg.getIrapLayer().sendResponseMessage(responseMsg);
        }
    };

    /**
     * Likes the current content, sends the ok reply, then calls sendUpdateToVU.
     */
    private IIRAPProcessMessage m_likeProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            Map<String, Object> actionResponseJson = new LinkedHashMap<String, Object>();
            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();

            AhaManager.getInstance().likeCurrentContent();

            actionResponseJson.put("name", "like");
            actionResponseJson.put("statusCode", "ok");
            responseJson.put("actionResponse", actionResponseJson);

            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            msg.getIrapLayer().sendResponseMessage(responseMsg);
            // Called only after the response has been handed to the IRAP layer.
            AhaManager.getInstance().sendUpdateToVU();
        }
    };

    /**
     * Moves to the next content. It is also registered for trackUp, so both command names reply
     * with the name timelineUp.
     */
    private IIRAPProcessMessage m_timelineUpProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            Map<String, Object> actionResponseJson = new LinkedHashMap<String, Object>();
            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();

            AhaManager.getInstance().playNextContent();

            actionResponseJson.put("name", "timelineUp");
            actionResponseJson.put("statusCode", "ok");
            responseJson.put("actionResponse", actionResponseJson);

            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            msg.getIrapLayer().sendResponseMessage(responseMsg);
        }
    };

    /**
     * Moves to the previous content. It also serves trackDown, which therefore replies with the
     * name timelineDown.
     */
    private IIRAPProcessMessage m_timelineDownProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            Map<String, Object> actionResponseJson = new LinkedHashMap<String, Object>();
            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();

            AhaManager.getInstance().playPreviousContent();

            actionResponseJson.put("name", "timelineDown");
            actionResponseJson.put("statusCode", "ok");
            responseJson.put("actionResponse", actionResponseJson);

            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            msg.getIrapLayer().sendResponseMessage(responseMsg);
        }
    };

    /**
     * Follows the same order as like: dislike the content, reply, then call sendUpdateToVU.
     */
    private IIRAPProcessMessage m_dislikeProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            Map<String, Object> actionResponseJson = new LinkedHashMap<String, Object>();
            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();

            AhaManager.getInstance().dislikeCurrentContent();

            actionResponseJson.put("name", "dislike");
            actionResponseJson.put("statusCode", "ok");
            responseJson.put("actionResponse", actionResponseJson);

            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            msg.getIrapLayer().sendResponseMessage(responseMsg);
            AhaManager.getInstance().sendUpdateToVU();
        }
    };

    /**
     * Forwards navigate to AhaManager and always answers ok, with no status or template.
     */
    private IIRAPProcessMessage m_navigateProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            Map<String, Object> actionResponseJson = new LinkedHashMap<String, Object>();
            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();

            AhaManager.getInstance().navigateCommand();

            actionResponseJson.put("name", "navigate");
            actionResponseJson.put("statusCode", "ok");
            responseJson.put("actionResponse", actionResponseJson);

            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            msg.getIrapLayer().sendResponseMessage(responseMsg);
        }
    };

    /**
     * Forwards call to AhaManager and answers ok, with no further payload.
     */
    private IIRAPProcessMessage m_callProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            Map<String, Object> actionResponseJson = new LinkedHashMap<String, Object>();
            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();

            AhaManager.getInstance().callCommand();

            actionResponseJson.put("name", "call");
            actionResponseJson.put("statusCode", "ok");
            responseJson.put("actionResponse", actionResponseJson);

            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            msg.getIrapLayer().sendResponseMessage(responseMsg);
        }
    };

    /**
     * Registered as 30secSkip. The reply name is copied from the request rather than fixed, so it
     * reads 30secSkip.
     */
    private IIRAPProcessMessage m_fastforwardProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            Map<String, Object> requestJson = msg.getJson();
            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();
            Map<String, Object> actionResponseJson = new LinkedHashMap<String, Object>();

            AhaManager.getInstance().fastForwardContent();

            Map<String, Object> actionRequestJson = (Map<String, Object>) requestJson.get(msg.getCommand());
            // The action body must be present, because its name field is read directly to fill the
            // reply name.
            actionResponseJson.put("name", actionRequestJson.get("name"));
            actionResponseJson.put("statusCode", "ok");
            Map<String, Object> playStatus = AhaManager.getInstance().getPlayStatusJson();
            if (playStatus != null)
            {
                actionResponseJson.put("returnList", JSONHelper.StringToJSONArray("[\"playStatus\"]"));
                actionResponseJson.put("playStatus", playStatus);
            }
            responseJson.put("actionResponse", actionResponseJson);

            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            msg.getIrapLayer().sendResponseMessage(responseMsg);
        }
    };

    /**
     * Registered as 15secBack. It mirrors the fast-forward processor but calls reverseContent, and
     * it likewise echoes the request name.
     */
    private IIRAPProcessMessage m_reverseProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            Map<String, Object> requestJson = msg.getJson();
            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();
            Map<String, Object> actionResponseJson = new LinkedHashMap<String, Object>();

            AhaManager.getInstance().reverseContent();

            Map<String, Object> actionRequestJson = (Map<String, Object>) requestJson.get(msg.getCommand());
            actionResponseJson.put("name", actionRequestJson.get("name"));
            actionResponseJson.put("statusCode", "ok");
            Map<String, Object> playStatus = AhaManager.getInstance().getPlayStatusJson();
            if (playStatus != null)
            {
                actionResponseJson.put("returnList", JSONHelper.StringToJSONArray("[\"playStatus\"]"));
                actionResponseJson.put("playStatus", playStatus);
            }
            responseJson.put("actionResponse", actionResponseJson);

            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            msg.getIrapLayer().sendResponseMessage(responseMsg);
        }
    };

    /**
     * The whole actionResponse body is the map loaded from the raw resource
     * on_screen_command_json. This processor adds no keys of its own.
     */
    private IIRAPProcessMessage m_getOnScreenCommandTableProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();

            Map<String, Object> actionResponseJson =
                    JsonManager.getInstance().getJsonResource(R.raw.on_screen_command_json);

            responseJson.put("actionResponse", actionResponseJson);

            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            msg.getIrapLayer().sendResponseMessage(responseMsg);
        }
    };

    /**
     * Works like the on-screen table processor but loads the override_command_json resource
     * instead.
     */
    private IIRAPProcessMessage m_getOverrideCommandTableProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();

            Map<String, Object> actionResponseJson =
                    JsonManager.getInstance().getJsonResource(R.raw.override_command_json);

            responseJson.put("actionResponse", actionResponseJson);

            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            msg.getIrapLayer().sendResponseMessage(responseMsg);
        }
    };

    /**
     * Returns the bitmap for an image id as compressed bytes in the message payload, with its
     * metadata described in the JSON.
     */
    private IIRAPProcessMessage m_getImageProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();

            // Reads the action body under the literal key actionRequest, the same string the
            // constructor assigns to m_handlerName.
            Map<String, Object> actionRequest = (Map<String, Object>) msg.getJson().get("actionRequest");
            // The requested id is echoed both at the top of the response and inside the image map.
            int fullImageId = JSONHelper.getInt(actionRequest, "id", 0);

            // Populate the outbound response.
            Map<String, Object> actionResponseJson = new LinkedHashMap<String, Object>();
            actionResponseJson.put("name", "getImage");
            actionResponseJson.put("statusCode", "ok");
            actionResponseJson.put("returnList", JSONHelper.StringToJSONArray("[\"id\", \"image\"]"));
            actionResponseJson.put("id", fullImageId);

            // Look up the bitmap for the requested id
            byte[] iconBuffer = null;
            Map<String, Object> imageJson = new LinkedHashMap<String, Object>();

            // When no bitmap is found, the image map keeps only its id and no payload is sent.
            Bitmap icon = TemplateManager.getInstance().getBitmapFromFullImageId(fullImageId);
            imageJson.put("id", fullImageId);

            if (icon != null)
            {
                // Make a compressed byte array
                ByteArrayOutputStream outStream = new ByteArrayOutputStream(16 * 1024);

                // Images 100 pixels high are sent as JPEG, all others as PNG.
                if (icon.getHeight() == 100)
                {
                    imageJson.put("mimetype", "image/jpg");
                    // JPEG is written at quality 40 on Android's 0 to 100 scale. The mimetype is
                    // recorded before compressing.
                    icon.compress(Bitmap.CompressFormat.JPEG, 40, outStream);
                }
                else
                {
                    // PNG is lossless, so Android ignores the quality value of 80 here.
                    icon.compress(Bitmap.CompressFormat.PNG, 80, outStream);
                    imageJson.put("mimetype", "image/png");
                }

                // The buffer holds the encoded image, and its length becomes the size field.
                iconBuffer = outStream.toByteArray();

                imageJson.put("width", icon.getWidth());
                imageJson.put("height", icon.getHeight());
                // Depth is always reported as 24, whatever the bitmap's own pixel format.
                imageJson.put("depth", 24);
                // For example, a 200 by 100 bitmap is JPEG-encoded and reported with width 200,
                // height 100, depth 24 and size equal to the encoded byte count.
                imageJson.put("size", iconBuffer.length);
            }
            actionResponseJson.put("image", imageJson);

            responseJson.put("actionResponse", actionResponseJson);

            // iconBuffer is still null when no bitmap was found, so the message then carries JSON
            // only.
            IRAPMessage responseMsg = new IRAPMessage(responseJson, iconBuffer);
            msg.getIrapLayer().sendResponseMessage(responseMsg);
        }
    };

    /**
     * A generic template fetch: both ids from templateIdList go straight to TemplateManager, so
     * [1, 1] yields template (1, 1) and [5, 0] yields template (5, 0).
     */
    private IIRAPProcessMessage m_getTemplateProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            Map<String, Object> requestJson = msg.getJson();

            Map<String, Object> actionResponseJson = new LinkedHashMap<String, Object>();
            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();

            Map<String, Object> actionRequestJson = (Map<String, Object>) requestJson.get(msg.getCommand());

            List<Object> templateArray = (List<Object>) actionRequestJson.get("templateIdList");

            actionResponseJson.put("name", "getTemplate");
            actionResponseJson.put("statusCode", "ok");
            actionResponseJson.put("returnList", JSONHelper.StringToJSONArray("[\"template\"]"));

            int id1 = JSONHelper.getInt(templateArray, 0, 1);
            int id2 = JSONHelper.getInt(templateArray, 1, 1);

            // The action body carries the paging (itemIndex, itemCount) for the list templates.
            Map<String, Object> tempateJson = TemplateManager.getInstance().getTemplate(id1, id2, actionRequestJson);

            actionResponseJson.put("template", tempateJson);
            responseJson.put("actionResponse", actionResponseJson);

            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            msg.getIrapLayer().sendResponseMessage(responseMsg);
        }
    };

    /**
     * Builds template (3, 0) with a null request map and returns it under templateList with the
     * name reply.
     */
    private IIRAPProcessMessage m_replyProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();

            Map<String, Object> actionResponseJson = new LinkedHashMap<String, Object>();
            actionResponseJson.put("name", "reply");
            actionResponseJson.put("statusCode", "ok");

            actionResponseJson.put("returnList", JSONHelper.StringToJSONArray("[\"templateList\"]"));

            Map<String, Object> templateJson = TemplateManager.getInstance().getTemplate(3, 0, null);

            actionResponseJson.put("templateList", templateJson);
            responseJson.put("actionResponse", actionResponseJson);

            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            msg.getIrapLayer().sendResponseMessage(responseMsg);
        }
    };

    /**
     * Builds template (2, 0) from the full request JSON rather than from the action body.
     */
    private IIRAPProcessMessage m_viewTextProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();

            Map<String, Object> templateJson = TemplateManager.getInstance().getTemplate(2, 0, msg.getJson());

            Map<String, Object> actionResponseJson = new LinkedHashMap<String, Object>();
            actionResponseJson.put("name", "viewText");
            actionResponseJson.put("statusCode", "ok");
            actionResponseJson.put("returnList", JSONHelper.StringToJSONArray("[\"template\"]"));
            actionResponseJson.put("template", templateJson);
            responseJson.put("actionResponse", actionResponseJson);

            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            msg.getIrapLayer().sendResponseMessage(responseMsg);
        }
    };

    /**
     * Returns template 5, built from the action body, under templateList with the name viewList.
     */
    private IIRAPProcessMessage m_viewListProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            Map<String, Object> actionResponseJson = new LinkedHashMap<String, Object>();
            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();
            Map<String, Object> actionRequestJson = (Map<String, Object>) msg.getJson().get(msg.getCommand());

            int listID = JSONHelper.getInt(actionRequestJson, "id", 0);
            int itemIndex = JSONHelper.getInt(actionRequestJson, "itemIndex", 0);

            actionResponseJson.put("name", "viewList");
            actionResponseJson.put("statusCode", "ok");
            actionResponseJson.put("returnList", JSONHelper.StringToJSONArray("[\"templateList\"]"));

            // Template 5 pages with the request's itemIndex and itemCount.
            Map<String, Object> templateJson = TemplateManager.getInstance().getTemplate(5, 0, actionRequestJson);

            actionResponseJson.put("templateList", templateJson);
            responseJson.put("actionResponse", actionResponseJson);

            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            msg.getIrapLayer().sendResponseMessage(responseMsg);
        }
    };

    /**
     * Switches to the next station. The reply body is filled before the switch but sent only after
     * playNextStation has been called.
     */
    private IIRAPProcessMessage m_stationUpProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            Map<String, Object> requestJson = msg.getJson();

            Map<String, Object> actionResponseJson = new LinkedHashMap<String, Object>();
            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();

            Map<String, Object> actionRequestJson = (Map<String, Object>) requestJson.get(msg.getCommand());

            actionResponseJson.put("name", "stationUp");
            actionResponseJson.put("statusCode", "ok");

            AhaManager.getInstance().playNextStation();

            responseJson.put("actionResponse", actionResponseJson);

            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            msg.getIrapLayer().sendResponseMessage(responseMsg);
        }
    };

    /**
     * Counterpart of stationUp that calls playPreviousStation. It answers with the name
     * stationDown.
     */
    private IIRAPProcessMessage m_stationDownProcessor = new IIRAPProcessMessage()
    {
        @Override
        public void processMessage(IRAPMessage msg)
        {
            Map<String, Object> actionResponseJson = new LinkedHashMap<String, Object>();
            Map<String, Object> responseJson = new LinkedHashMap<String, Object>();

            actionResponseJson.put("name", "stationDown");
            actionResponseJson.put("statusCode", "ok");

            AhaManager.getInstance().playPreviousStation();

            responseJson.put("actionResponse", actionResponseJson);

            IRAPMessage responseMsg = new IRAPMessage(responseJson, null);
            msg.getIrapLayer().sendResponseMessage(responseMsg);
        }
    };

    /**
     * Private, so instances come only from getInstance. It fills the dispatch table and the reply
     * texts once.
     */
    private ActionRequestHandler()
    {
        // handleMessage reads the request body under this key, so it must match the top-level key
        // of incoming messages.
        m_handlerName = "actionRequest";

        m_processors.put("playPause", m_playPauseProcessor);
        m_processors.put("play", m_playProcessor);
        m_processors.put("pause", m_pauseProcessor);

        m_processors.put("getStationList", m_getStationListProcessor);
        m_processors.put("getList", m_getListProcessor);
        m_processors.put("getPlayStatus", m_getPlayStatusProcessor);

        m_processors.put("select", m_selectListItemProcessor);
        m_processors.put("return", m_returnProcessor);
        m_processors.put("ok", m_okProcessor);

        m_processors.put("like", m_likeProcessor);
        m_processors.put("dislike", m_dislikeProcessor);

        m_processors.put("navigate", m_navigateProcessor);
        m_processors.put("call", m_callProcessor);

        // Keys are the command names received. Both of these processors copy the request name into
        // their reply.
        m_processors.put("30secSkip", m_fastforwardProcessor);
        m_processors.put("15secBack", m_reverseProcessor);

        m_processors.put("timelineUp", m_timelineUpProcessor);
        m_processors.put("timelineDown", m_timelineDownProcessor);

        // Aliases: the same processor objects serve a second command name each.
        m_processors.put("trackUp", m_timelineUpProcessor);
        m_processors.put("trackDown", m_timelineDownProcessor);

        m_processors.put("viewText", m_viewTextProcessor);
        m_processors.put("viewList", m_viewListProcessor);

        m_processors.put("getOnScreenCommandTable", m_getOnScreenCommandTableProcessor);
        m_processors.put("getOverrideCommandTable", m_getOverrideCommandTableProcessor);

        m_processors.put("getImage", m_getImageProcessor);
        m_processors.put("getTemplate", m_getTemplateProcessor);

        m_processors.put("reply", m_replyProcessor);

        m_processors.put("getRecentlyStation", m_getRecentlyStationProcessor);
        m_processors.put("stationUp", m_stationUpProcessor);
        m_processors.put("stationDown", m_stationDownProcessor);

        // Reply texts keyed by select id. Only these seven ids resolve to a text.
        m_replyMap.put(new Integer(1001), "Cool!");
        m_replyMap.put(new Integer(1002), "Good!");
        m_replyMap.put(new Integer(1003), "Very good!");
        m_replyMap.put(new Integer(1004), "Nice!");
        m_replyMap.put(new Integer(1005), "Congratulations!");
        m_replyMap.put(new Integer(1006), "Bad!");
        m_replyMap.put(new Integer(1007), "Boo!");
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ActionRequestHandler getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new ActionRequestHandler();
        }

        return m_instance;
    }

    /**
     * Finds the name field in the body under m_handlerName and runs the matching processor with
     * the original message. For example, {actionRequest: {name: trackUp}} runs the timeline-up
     * processor.
     */
    @Override
    protected void handleMessage(IRAPMessage inMsg)
    {
        Map<String, Object> json = inMsg.getJson();
        // The body under m_handlerName must exist and its name must be a String; otherwise the
        // lookup or cast fails before any processor runs.
        String command = (String) ((Map<String, Object>) json.get(m_handlerName)).get("name");
        // Only names registered in the constructor have a processor. Unknown names are ignored.
        IIRAPProcessMessage processor = m_processors.get(command);
        if (processor != null)
        {
            processor.processMessage(inMsg);
        }
    }

    /**
     * A helper async task for changing the station in the background.
     */
    private class ChangeStationTask extends AsyncTask<Integer, Integer, Boolean>
    {
        /**
         * Plays the station whose id is the first task argument on the AsyncTask background
         * thread, then returns true.
         */
        @Override
        protected Boolean doInBackground(Integer... stationID)
        {
            // Only stationID[0] is used; any further arguments are ignored.
            AhaManager.getInstance().playStationForId(stationID[0]);
            return true;
        }

        /**
         * Nothing publishes progress, so this stays empty.
         */
        @Override
        protected void onProgressUpdate(Integer... progress)
        {
        }

        protected void onPostExecute(Long result)
        {
        }
    }

}
